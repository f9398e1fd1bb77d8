// Stand-in for a device's parameter database behind param.cgi (list, update, add, remove), seeded per product type.
package com.dortedex.stubs.camera;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ParameterStore {
    private static final Pattern GROUP_INSTANCE = Pattern.compile("^[^.]+\\.([A-Za-z]+)\\..+$");

    private final StandInCamera camera;
    /** Canonical names without "root.", in insertion order. */
    private final Map<String, String> values = new LinkedHashMap<>();

    ParameterStore(StandInCamera camera) {
        this.camera = camera;
        seed();
    }

    private void seed() {
        StandInCamera.ProductType type = camera.type;
        boolean video = type != StandInCamera.ProductType.NVR;
        String serial = camera.serial;
        put("Brand.Brand", "Dortedex");
        put("Brand.ProdFullName", "Dortedex " + camera.model + " " + type.prodType);
        put("Brand.ProdNbr", camera.model);
        put("Brand.ProdShortName", "Dortedex " + camera.model);
        put("Brand.ProdType", type.prodType);
        put("Properties.API.HTTP.Version", "3");
        // The firmware version is a fixed value here for every product type, where a real device
        // reports the firmware it actually runs.
        put("Properties.Firmware.Version", "10.12.0");
        put("Properties.System.SerialNumber", serial);
        put("Properties.System.Architecture", "armv7hf");
        put("Properties.EmbeddedDevelopment.EmbeddedDevelopment", "yes");
        put("Properties.EmbeddedDevelopment.Version", "3.0");
        put("Properties.EmbeddedDevelopment.RuleEngine.MultiConfiguration", "yes");
        put("Properties.NetworkShare.IPV6", "yes");
        // The interface always reports the loopback address and a fixed mask, not settings read
        // from a real network interface as a device would.
        put("Network.eth0.IPAddress", StandInCamera.LOOPBACK);
        put("Network.eth0.SubnetMask", "255.0.0.0");
        put("Network.eth0.MACAddress", serial.replaceAll("(..)(?!$)", "$1:"));
        put("Network.eth0.IPv6.IPAddresses", "");
        put("Network.IPv6.Enabled", "no");
        put("Network.IPv6.AcceptRA", "yes");
        put("Network.IPv6.DHCPv6", "auto");
        put("Network.ZeroConf.Enabled", "yes");
        put("Network.ZeroConf.IPAddress", "169.254.10.20");
        put("Network.Resolver.ObtainFromDHCP", "yes");
        put("Network.Resolver.NameServer1", "");
        put("Network.Resolver.NameServer2", "");
        put("Network.DNSServer1", "");
        put("Network.DNSServer2", "");
        put("Time.SyncSource", "NTP");
        put("Time.ObtainFromDHCP", "yes");
        put("Time.NTP.Server", "");
        put("Time.NTP.VolatileServer", "");
        put("Time.POSIXTimeZone", "UTC0");
        put("Time.TimeZone", "UTC");
        put("Time.DST.Enabled", "no");
        put("System.RootPwdSet", "no");
        put("System.BoaProtViewer", "password");
        put("System.HTTPAuthRTSPOverHTTP", "yes");
        if (!video) {
            return;
        }
        int sources = camera.videoSources;
        String resolutions = "1920x1080,1280x720,640x360,320x180";
        put("System.CaptureModeSet", "yes");
        put("System.CaptureFrequencySet", "yes");
        put("System.CameraOrientationSet", "yes");
        put("Properties.Image.Format", "jpeg,mjpeg,h264");
        put("Properties.Image.Resolution", resolutions);
        put("Properties.Image.NbrOfViews", Integer.toString(sources));
        put("Properties.Audio.Audio", "yes");
        put("Properties.Audio.Format", "g711,g726,aac,opus");
        put("Properties.LightControl.LightControl", type == StandInCamera.ProductType.CAMERA ? "yes" : "no");
        put("Properties.PTZ.PTZ", type == StandInCamera.ProductType.CAMERA ? "yes" : "no");
        put("ImageSource.NbrOfSources", Integer.toString(sources));
        put("Image.NbrOfConfigs", Integer.toString(sources));
        for (int i = 0; i < sources; i++) {
            put("Properties.Image.I" + i + ".Resolution", resolutions);
            put("ImageSource.I" + i + ".Name", "Camera " + (i + 1));
            put("ImageSource.I" + i + ".CameraTiltOrientation", "0"); // wall
            put("ImageSource.I" + i + ".Sensor.AspectRatio", "16:9");
            put("ImageSource.I" + i + ".CaptureFrequency", "50");
            put("Image.I" + i + ".Enabled", "yes");
            put("Image.I" + i + ".Name", "View Area " + (i + 1));
            put("Image.I" + i + ".Appearance.Resolution", "1920x1080");
        }
        put("Audio.NbrOfConfigs", "1");
        put("Audio.A0.Enabled", "yes");
        put("AudioSource.NbrOfSources", "1");
        put("AudioSource.A0.AudioSupport", "yes");
        put("AudioSource.A0.AudioEncoding", "aac");
        put("AudioSource.A0.OutputGain", "0");
        put("Input.NbrOfInputs", "1");
        put("Output.NbrOfOutputs", "1");
        put("IOPort.I0.Direction", "input");
        put("IOPort.I0.Usage", "");
        put("IOPort.I1.Direction", "output");
        put("IOPort.I1.Usage", type == StandInCamera.ProductType.DOOR_STATION ? "Door" : "");
        put("IOPort.I1.Output.PulseTime", type == StandInCamera.ProductType.DOOR_STATION ? "5s" : "0s");
        put("StreamProfile.MaxGroups", "26");
        addStreamProfile(0, "Quality", "Best image quality", "videocodec=h264&resolution=1920x1080&fps=30");
        addStreamProfile(1, "Balanced", "Balanced image quality and bandwidth", "videocodec=h264&resolution=1280x720&fps=30");
        addStreamProfile(2, "Bandwidth", "Low bandwidth", "videocodec=h264&resolution=640x360&fps=15");
        put("Storage.S0.DiskID", "SD_DISK");
        put("Storage.S0.CleanupPolicyActive", "fifo");
        put("Storage.S0.CleanupMaxAge", "0");
    }

    private void addStreamProfile(int index, String name, String description, String parameters) {
        put("StreamProfile.S" + index + ".Name", name);
        put("StreamProfile.S" + index + ".Description", description);
        put("StreamProfile.S" + index + ".Parameters", parameters);
    }

    String get(String name) {
        synchronized (camera.lock) {
            String key = find(strip(name));
            return key == null ? null : values.get(key);
        }
    }

    void put(String name, String value) {
        synchronized (camera.lock) {
            String key = find(strip(name));
            values.put(key == null ? strip(name) : key, value);
        }
    }

    private static String strip(String name) {
        return name.regionMatches(true, 0, "root.", 0, 5) ? name.substring(5) : name;
    }

    private String find(String name) {
        for (String key : values.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return null;
    }

    StandInCamera.Response handle(StandInCamera.Request request) {
        String action = request.param("action");
        synchronized (camera.lock) {
            switch (action == null ? "" : action) {
                case "list":
                    return StandInCamera.Response.text(list(request.param("group")));
                case "update":
                    return StandInCamera.Response.text(update(request.params));
                case "add":
                    return StandInCamera.Response.text(add(request.param("group"), request.params));
                case "remove":
                    return StandInCamera.Response.text(remove(request.param("group")));
                default:
                    return StandInCamera.Response.text("# Error: Unknown action '" + action + "'\n");
            }
        }
    }

    /**
     * A group is a name or a name prefix, matched without regard to case; "*" stands for one name
     * part. Names are answered in the spelling of the request, or canonically for wildcard groups.
     */
    private String list(String groups) {
        StringBuilder out = new StringBuilder();
        List<String> requested = new ArrayList<>();
        if (groups == null || groups.isEmpty()) {
            requested.add("");
        } else {
            for (String group : groups.split(",")) {
                requested.add(strip(group.trim()));
            }
        }
        for (String group : requested) {
            int matches = 0;
            Pattern wildcard = group.contains("*") ? Pattern.compile("(?i)" + Pattern.quote(group)
                    .replace("*", "\\E[^.]+\\Q") + "(\\..*)?") : null;
            for (Map.Entry<String, String> entry : values.entrySet()) {
                String key = entry.getKey();
                String shown = null;
                if (wildcard != null) {
                    shown = wildcard.matcher(key).matches() ? key : null;
                } else if (group.isEmpty()) {
                    shown = key;
                } else if (key.equalsIgnoreCase(group)
                        || (key.length() > group.length() && key.regionMatches(true, 0, group + ".", 0, group.length() + 1))) {
                    shown = group + key.substring(group.length());
                }
                if (shown != null) {
                    out.append("root.").append(shown).append('=').append(entry.getValue()).append('\n');
                    matches++;
                }
            }
            if (matches == 0) {
                out.append("# Error: Error -1 getting param in group '").append(group).append("'\n");
            }
        }
        return out.toString();
    }

    /**
     * Only an unknown name gives an error in this stub: any value is stored as given, while a real
     * device's param.cgi also refuses values a parameter does not allow.
     */
    private String update(Map<String, String> params) {
        StringBuilder errors = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey().equals("action")) {
                continue;
            }
            String key = find(strip(param.getKey()));
            if (key == null) {
                errors.append("# Error: Error setting 'root.").append(strip(param.getKey())).append("' to '")
                        .append(param.getValue()).append("'!\n");
            } else {
                values.put(key, param.getValue());
            }
        }
        // With IPv6 on, the interface takes its link-local address (from the MAC address).
        if ("yes".equals(get("Network.IPv6.Enabled")) && get("Network.eth0.IPv6.IPAddresses").isEmpty()) {
            String[] mac = get("Network.eth0.MACAddress").split(":");
            values.put(find("Network.eth0.IPv6.IPAddresses"), String.format("fe80::%02x%s:%sff:fe%s:%s%s",
                    Integer.parseInt(mac[0], 16) ^ 2, mac[1], mac[2], mac[3], mac[4], mac[5]).toLowerCase(Locale.ROOT));
        }
        return errors.length() == 0 ? "OK\n" : errors.toString();
    }

    /** Adds group instance Xn (X from "Group.X.Name" keys, n the lowest free) and answers "Xn OK". */
    private String add(String group, Map<String, String> params) {
        // The template argument is only checked for presence and its contents are never used. Only
        // the request's own keys under the group's instance prefix are copied, whereas a real
        // device also creates the template's default parameters for the new instance.
        if (group == null || group.isEmpty() || params.get("template") == null) {
            return "# Error: template and group are required\n";
        }
        group = strip(group);
        String letter = null;
        for (String key : params.keySet()) {
            Matcher m = GROUP_INSTANCE.matcher(strip(key));
            if (m.matches() && strip(key).regionMatches(true, 0, group + ".", 0, group.length() + 1)) {
                letter = m.group(1);
            }
        }
        if (letter == null) {
            letter = group.substring(0, 1).toUpperCase(Locale.ROOT);
        }
        int index = 0;
        while (!list(group + "." + letter + index).startsWith("#")) {
            index++;
        }
        String instance = letter + index;
        String canonicalGroup = group;
        for (String key : values.keySet()) {
            if (key.regionMatches(true, 0, group + ".", 0, group.length() + 1)) {
                canonicalGroup = key.substring(0, group.length());
                break;
            }
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            String key = strip(param.getKey());
            String prefix = group + "." + letter + ".";
            if (key.regionMatches(true, 0, prefix, 0, prefix.length())) {
                values.put(canonicalGroup + "." + instance + "." + key.substring(prefix.length()), param.getValue());
            }
        }
        return instance + " OK\n";
    }

    private String remove(String group) {
        if (group == null) {
            return "# Error: group is required\n";
        }
        String name = strip(group);
        boolean removed = values.keySet().removeIf(key -> key.equalsIgnoreCase(name)
                || key.regionMatches(true, 0, name + ".", 0, name.length() + 1));
        return removed ? "OK\n" : "# Error: Error removing group '" + name + "'\n";
    }
}
