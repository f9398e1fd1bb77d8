// Stand-in for a device's camera-application (ACAP) service: applications/list.cgi, control.cgi and upload.cgi of .eap packages.
package com.dortedex.stubs.camera;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * An uploaded package (a tar.gz .eap) is installed stopped under the name in its package.conf
 * (APPNAME=) or manifest.json ("appName"). Control errors: "Error: 4" no such application,
 * "Error: 6" already running, "Error: 7" not running.
 */
final class ApplicationsCgi {
    private static final Pattern CONF_LINE = Pattern.compile("^(\\w+)=\"?([^\"\\n]*)\"?\\s*$", Pattern.MULTILINE);
    private static final Pattern MANIFEST_FIELD = Pattern.compile("\"(appName|friendlyName|vendor|version)\"\\s*:\\s*\"([^\"]*)\"");

    /** name -> {nice name, vendor, version, status} */
    private final Map<String, String[]> applications = new LinkedHashMap<>();
    private final StandInCamera camera;

    ApplicationsCgi(StandInCamera camera) {
        this.camera = camera;
    }

    /** "Running" or "Stopped"; null when not installed. */
    synchronized String status(String name) {
        String[] app = applications.get(name);
        return app == null ? null : app[3];
    }

    /** An application that comes with the firmware, installed and stopped. */
    synchronized void preinstall(String name, String niceName) {
        applications.put(name, new String[] {niceName, "Dortedex", "1.0", "Stopped"});
    }

    synchronized StandInCamera.Response handle(StandInCamera.Request request) {
        switch (request.path.substring("/axis-cgi/applications/".length())) {
            case "list.cgi": {
                StringBuilder xml = new StringBuilder("<reply result=\"ok\">\n");
                for (Map.Entry<String, String[]> app : applications.entrySet()) {
                    String[] a = app.getValue();
                    // License is always "None" here, whatever the package, where a device reports
                    // each application's license state.
                    xml.append("<application Name=\"").append(StandInCamera.escapeXml(app.getKey())).append("\" NiceName=\"")
                            .append(StandInCamera.escapeXml(a[0])).append("\" Vendor=\"").append(StandInCamera.escapeXml(a[1]))
                            .append("\" Version=\"").append(StandInCamera.escapeXml(a[2])).append("\" Status=\"").append(a[3])
                            .append("\" License=\"None\"/>\n");
                }
                return StandInCamera.Response.xml(xml.append("</reply>\n").toString());
            }
            case "control.cgi":
                return StandInCamera.Response.text(control(request.param("action"), request.param("package")));
            case "upload.cgi":
                return StandInCamera.Response.text(upload(request));
            default:
                return StandInCamera.Response.status(404, "Not found");
        }
    }

    private String control(String action, String name) {
        String[] app = name == null ? null : applications.get(name);
        if (app == null) {
            return "Error: 4\n";
        }
        switch (action == null ? "" : action) {
            case "start":
                if ("Running".equals(app[3])) {
                    return "Error: 6\n";
                }
                app[3] = "Running";
                if ("RemoteAccess".equals(name)) {
                    // The running remote-access application publishes its parameter group, ready for its one-time setup.
                    camera.parameters.put("RemoteAccess.OneTimeSetup", "0");
                }
                return "OK\n";
            case "stop":
                if (!"Running".equals(app[3])) {
                    return "Error: 7\n";
                }
                app[3] = "Stopped";
                return "OK\n";
            case "restart":
                app[3] = "Running";
                return "OK\n";
            case "remove":
                applications.remove(name);
                return "OK\n";
            default:
                return "Error: 1\n";
        }
    }

    private String upload(StandInCamera.Request request) {
        byte[] eap = filePart(request);
        if (eap == null) {
            return "Error: 1\n";
        }
        Map<String, String> info = new LinkedHashMap<>();
        try (InputStream tar = new GZIPInputStream(new ByteArrayInputStream(eap))) {
            byte[] header = new byte[512];
            while (readFully(tar, header) && header[0] != 0) {
                String entry = new String(header, 0, 100, StandardCharsets.US_ASCII).replace("\0", "").trim();
                int size = Integer.parseInt(new String(header, 124, 12, StandardCharsets.US_ASCII).replace("\0", "").trim(), 8);
                byte[] data = new byte[(size + 511) / 512 * 512];
                if (!readFully(tar, data)) {
                    break;
                }
                String text = new String(data, 0, size, StandardCharsets.UTF_8);
                if (entry.endsWith("package.conf")) {
                    Matcher m = CONF_LINE.matcher(text);
                    while (m.find()) {
                        info.put(m.group(1), m.group(2));
                    }
                } else if (entry.endsWith("manifest.json")) {
                    Matcher m = MANIFEST_FIELD.matcher(text);
                    while (m.find()) {
                        info.put(m.group(1), m.group(2));
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
            return "Error: 10\n";
        }
        String name = info.containsKey("APPNAME") ? info.get("APPNAME") : info.get("appName");
        if (name == null || name.isEmpty()) {
            return "Error: 10\n";
        }
        String version = info.containsKey("APPMAJORVERSION")
                ? info.get("APPMAJORVERSION") + "." + info.getOrDefault("APPMINORVERSION", "0") : info.getOrDefault("version", "1.0");
        applications.put(name, new String[] {info.getOrDefault("PACKAGENAME", info.getOrDefault("friendlyName", name)),
                info.getOrDefault("VENDOR", info.getOrDefault("vendor", "")), version, "Stopped"});
        return "OK\n";
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                return false;
            }
            read += n;
        }
        return true;
    }

    /** The first multipart part that carries a file name, or a raw body. */
    private static byte[] filePart(StandInCamera.Request request) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(request.contentType);
        if (!request.contentType.startsWith("multipart/") || !boundary.find()) {
            return request.body.length == 0 ? null : request.body;
        }
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        for (String part : body.split(Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("filename=")) {
                String content = part.substring(headersEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
