// Stand-in for a network camera, NVR or door station: a loopback HTTP server answering the VAPIX CGIs and SOAP services the app uses, with digest authentication and device state.
package com.dortedex.stubs.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.ServiceInfoImpl;

/**
 * One device on 127.0.0.1. Started by tests ({@code new StandInCamera(...).start()}, then
 * {@link #getPort()}) or by {@link #main(String[])}. A device made without a root password is
 * "new": every request gets 401 with {@code Axis-Setup: vapix} until pwdgrp.cgi adds root.
 */
public final class StandInCamera implements AutoCloseable {

    /** Product kinds; the text is what Brand.ProdType reports. */
    public enum ProductType {
        CAMERA("Network Camera"), NVR("Network Video Recorder"), DOOR_STATION("Network Video Door Station");

        final String prodType;

        ProductType(String prodType) {
            this.prodType = prodType;
        }
    }

    static final String LOOPBACK = "127.0.0.1";
    private static final Pattern DIRECTIVE = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");
    private static final Pattern ACTION_SCHEME = Pattern.compile("^(\\d+):([/\\\\0-9]*)$");
    private static final Pattern JSON_STRING = Pattern.compile("\"%s\"\\s*:\\s*\"([^\"]*)\"");

    final ProductType type;
    final String serial;
    final String model;
    final int videoSources;
    /** Guards all device state; handlers run on one thread per connection. */
    final Object lock = new Object();
    final ParameterStore parameters;
    private final StorageCgi storage;
    private final SoapServices soap;
    private final NvrCgi nvr;
    private final ApplicationsCgi applications;
    private final DoorStationNotifier doorStationNotifier;
    private final String realm;
    private final SecureRandom random = new SecureRandom();
    /** The colour (RGB) of every snapshot image.cgi serves. */
    public static final int SNAPSHOT_RGB = 0x285AA0;

    private final byte[] snapshot;

    private final Map<String, String[]> users = new LinkedHashMap<>(); // name -> {password, group, sgrp}
    private final Map<String, Set<Integer>> nonces = new HashMap<>(); // issued nonce -> nonce counts used
    private final List<String> ioPortActions = new ArrayList<>();
    private final Map<Integer, float[]> ptzPositions = new HashMap<>(); // camera -> pan, tilt, zoom
    private final Map<Integer, Object[]> ptzPresets = new TreeMap<>(); // number -> name, position
    private final Map<Integer, Float> lightLevels = new HashMap<>();
    private final List<Recording> recordings = new ArrayList<>();
    private boolean timeApiSupported = true;
    private long clockOffsetMillis;
    private long audioBytesReceived;
    private int challengesSent;
    private final List<String> streamRequests = new ArrayList<>();
    private RtspStandIn rtsp;
    private HttpServer server;
    private ExecutorService executor;

    public StandInCamera(ProductType type, String serial, String model, String rootPassword) {
        this(type, serial, model, rootPassword, 1);
    }

    /**
     * @param rootPassword null makes a new device that must be unlocked first
     * @param videoSources number of video sources (ImageSource.I0..)
     */
    public StandInCamera(ProductType type, String serial, String model, String rootPassword, int videoSources) {
        this.type = type;
        this.serial = serial;
        this.model = model;
        this.videoSources = videoSources;
        this.realm = "Dortedex_" + serial;
        this.parameters = new ParameterStore(this);
        this.storage = new StorageCgi(this);
        this.soap = new SoapServices(this);
        this.nvr = new NvrCgi(this);
        this.applications = new ApplicationsCgi(this);
        this.doorStationNotifier = type == ProductType.DOOR_STATION ? new DoorStationNotifier(serial) : null;
        if (rootPassword != null) {
            addUser("root", rootPassword, "root", "admin:operator:viewer:ptz");
        }
        ptzPresets.put(1, new Object[] {"Home", new float[] {0f, 0f, 1f}});
        ptzPresets.put(2, new Object[] {"Entrance", new float[] {45f, -10f, 2000f}});
        if (type != ProductType.NVR) {
            long now = System.currentTimeMillis();
            recordings.add(new Recording("20000101_000000_0001_" + serial, "SD_DISK", now - 3600_000L,
                    now - 3300_000L, "ACC_Motion", 1));
        }
        // Every image.cgi reply is this one 320x180 JPEG of a single colour, made once here. Only
        // the camera parameter is checked; resolution and other request parameters are ignored. A
        // real camera returns a current frame from its sensor.
        snapshot = makeJpeg(new Color(SNAPSHOT_RGB));
    }

    // ---------------------------------------------------------------- lifecycle and options

    public StandInCamera start() throws IOException {
        // Port 0 makes the system pick a free port on loopback, so clients must reach the device
        // through getPort(). A real device listens on its network address, by default on HTTP port
        // 80.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(LOOPBACK), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-camera-" + serial);
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getAddress() {
        return LOOPBACK;
    }

    /**
     * Announces this device by mDNS as devices do on a LAN, through a JmDNS bound to 127.0.0.1:
     * "_axis-video._tcp" ("_axis-nvr._tcp" for an NVR) on this device's port, TXT macaddress = serial.
     * Returns once announced.
     */
    public ServiceInfo announce(JmDNS mdns) throws IOException {
        Map<String, String> txt = new HashMap<>();
        txt.put("macaddress", serial);
        ServiceInfo info = ServiceInfo.create(type == ProductType.NVR ? "_axis-nvr._tcp.local." : "_axis-video._tcp.local.",
                "Dortedex " + model + " - " + serial, getPort(), 0, 0, txt);
        mdns.registerService(info);
        // Answers queries only once announced (a few seconds after registering), as a device already on the LAN.
        if (!((ServiceInfoImpl) info).waitForAnnounced(15_000)) {
            throw new IOException("mDNS service not announced");
        }
        return info;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    @Override
    public void close() {
        stop();
    }

    /** Older firmware has no time.cgi (answers 404), so clients fall back to date.cgi. */
    public void setTimeApiSupported(boolean supported) {
        synchronized (lock) {
            timeApiSupported = supported;
        }
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /** Adds a recording on a disk of this device; times in epoch millis, stop &lt; 0 while ongoing. */
    public void addRecording(String recordingId, String diskId, long start, long stop, String eventId, int source) {
        synchronized (lock) {
            recordings.add(new Recording(recordingId, diskId, start, stop < 0 ? null : stop, eventId, source));
        }
    }

    /** Installs an application that comes with the firmware, stopped (e.g. "vmd", the motion detection). */
    public void preinstallApplication(String name, String niceName) {
        applications.preinstall(name, niceName);
    }

    /** An installed application's status ("Running", "Stopped"), or null. */
    public String getApplicationStatus(String name) {
        return applications.status(name);
    }

    /** Makes this a device without an SD card (disks/list.cgi lists none). */
    public void removeSdCard() {
        storage.removeSdCard();
    }

    /** A device the NVR reports on its internal switch (nvr/system/discover.cgi). */
    public void addNvrSwitchDevice(String name, String productType, String ip, String mac) {
        nvr.addSwitchDevice(name, productType, ip, mac);
    }

    /** The file paths nvr/system/transfertoexternal.cgi has written to the NVR's USB disk. */
    public List<String> getTransferredFiles() {
        return nvr.getTransferredFiles();
    }

    /** The device clock, moved by time.cgi, date.cgi and nvr/system/setdatetime.cgi. */
    public long getClockMillis() {
        synchronized (lock) {
            return System.currentTimeMillis() + clockOffsetMillis;
        }
    }

    /** Serves the RTSP-over-HTTP tunnel (axis-media/media.amp with x-sessioncookie) on the HTTP port from rtsp. */
    public StandInCamera setRtsp(RtspStandIn rtsp) {
        synchronized (lock) {
            this.rtsp = rtsp;
        }
        return this;
    }

    /** The request URIs of the tunnels opened on the HTTP port ("/axis-media/media.amp?..."). */
    public List<String> getStreamRequests() {
        synchronized (lock) {
            return new ArrayList<>(streamRequests);
        }
    }

    /** The level lightcontrol.cgi last set for a light, 0 if never set. */
    public float getLightLevel(int light) {
        synchronized (lock) {
            return lightLevels.getOrDefault(light, 0f);
        }
    }

    /** Pan, tilt and zoom of a video source (1-based) as ptz.cgi left them. */
    public float[] getPtzPosition(int camera) {
        synchronized (lock) {
            return ptzPositions.getOrDefault(camera, new float[] {0f, 0f, 1f}).clone();
        }
    }

    public long getAudioBytesReceived() {
        synchronized (lock) {
            return audioBytesReceived;
        }
    }

    /** Every io/port.cgi action received, as sent ("2:/5000\"). */
    public List<String> getIoPortActions() {
        synchronized (lock) {
            return new ArrayList<>(ioPortActions);
        }
    }

    /** Number of digest challenges (401 with WWW-Authenticate) sent so far. */
    public int getChallengesSent() {
        synchronized (lock) {
            return challengesSent;
        }
    }

    /** Forgets all issued nonces, as a device does on reboot; clients must authenticate again. */
    public void expireNonces() {
        synchronized (lock) {
            nonces.clear();
        }
    }

    void setClock(long millis) {
        synchronized (lock) {
            clockOffsetMillis = millis - System.currentTimeMillis();
        }
    }

    boolean isLocked() {
        synchronized (lock) {
            return !users.containsKey("root");
        }
    }

    void addUser(String name, String password, String group, String secondaryGroups) {
        synchronized (lock) {
            users.put(name, new String[] {password, group == null ? "users" : group,
                    secondaryGroups == null ? "" : secondaryGroups});
            if ("root".equals(name)) {
                parameters.put("System.RootPwdSet", "yes");
            }
        }
    }

    boolean hasUser(String name) {
        synchronized (lock) {
            return users.containsKey(name);
        }
    }

    /** Sets a user's password, keeping its groups; a new user is an administrator. */
    void setUser(String name, String password) {
        synchronized (lock) {
            String[] account = users.get(name);
            addUser(name, password, account == null ? "users" : account[1], account == null ? "admin:operator:viewer" : account[2]);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One request: query and form parameters merged (form wins), raw body kept. */
    static final class Request {
        final String method;
        final String path;
        final String uri;
        final String contentType;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();
        private final HttpExchange exchange;

        Request(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            this.uri = query == null ? path : path + "?" + query;
            this.body = body;
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            this.contentType = type == null ? "" : type;
            decodeForm(query, params);
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                decodeForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return params.get(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** A reply; an empty body is sent with Content-Length 0. */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response text(String text) {
            return new Response(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response xml(String xml) {
            return new Response(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        static Response status(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void decodeForm(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(urlDecode(key), urlDecode(value));
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getRawPath().equals("/axis-cgi/audio/transmit.cgi")) {
            transmit(exchange);
            return;
        }
        if (exchange.getRequestURI().getRawPath().equals("/axis-media/media.amp")
                && exchange.getRequestHeaders().getFirst("x-sessioncookie") != null) {
            tunnel(exchange);
            return;
        }
        try {
            Request request = new Request(exchange, readAll(exchange.getRequestBody()));
            Response response = respond(request);
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                exchange.getResponseHeaders().add(header.getKey(), header.getValue());
            }
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            if (response.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * One half of an RTSP-over-HTTP tunnel, after digest authentication: GET gets the RTSP replies
     * and RTP, POST carries the client's requests. Each blocks for the session.
     */
    private void tunnel(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange, new byte[0]);
            RtspStandIn service;
            synchronized (lock) {
                service = rtsp;
            }
            if (service == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (!authorized(request)) {
                exchange.getResponseHeaders().set("WWW-Authenticate", challenge().headers.get("WWW-Authenticate"));
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            String cookie = request.header("x-sessioncookie");
            if ("GET".equals(request.method)) {
                synchronized (lock) {
                    streamRequests.add(request.uri);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/x-rtsp-tunnelled");
                exchange.getResponseHeaders().set("Cache-Control", "no-store");
                exchange.sendResponseHeaders(200, 0);
                service.serveTunnelGet(cookie, exchange.getResponseBody());
            } else {
                service.serveTunnelPost(cookie, exchange.getRequestBody());
                exchange.sendResponseHeaders(200, -1);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * audio/transmit.cgi, counted as the audio arrives: talk-back is one request that streams for
     * as long as the user talks and ends when the client closes it.
     */
    private void transmit(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange, new byte[0]);
            if (isLocked() || !authorized(request)) {
                exchange.getResponseHeaders().set("WWW-Authenticate", challenge().headers.get("WWW-Authenticate"));
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            byte[] buffer = new byte[4096];
            int n;
            try {
                while ((n = exchange.getRequestBody().read(buffer)) > 0) {
                    synchronized (lock) {
                        // The received audio is only counted and then dropped, never decoded or
                        // played. A door station or camera with a speaker plays talk-back audio as
                        // it arrives.
                        audioBytesReceived += n;
                    }
                }
            } catch (IOException closedByClient) {
                return;
            }
            exchange.sendResponseHeaders(200, -1);
        } finally {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private Response respond(Request request) {
        if (isLocked()) {
            // A new device takes only the call that gives root its password, with no credentials.
            if (request.path.equals("/axis-cgi/pwdgrp.cgi") && "add".equals(request.param("action"))
                    && "root".equals(request.param("user"))) {
                return pwdgrp(request);
            }
            Response locked = Response.status(401, "Device is not set up");
            locked.headers.put("Axis-Setup", "vapix");
            return locked;
        }
        if (!authorized(request)) {
            return challenge();
        }
        return route(request);
    }

    private Response route(Request request) {
        String path = request.path;
        switch (path) {
            case "/axis-cgi/admin/param.cgi":
            case "/axis-cgi/param.cgi":
                return parameters.handle(request);
            case "/axis-cgi/jpg/image.cgi":
                return image(request);
            case "/axis-cgi/pwdgrp.cgi":
                return pwdgrp(request);
            case "/axis-cgi/com/ptz.cgi":
                return type == ProductType.CAMERA ? ptz(request) : Response.status(404, "Not found");
            case "/axis-cgi/lightcontrol.cgi":
                return lightControl(request);
            case "/axis-cgi/io/port.cgi":
                return ioPort(request);
            case "/axis-cgi/time.cgi":
                return time(request);
            case "/axis-cgi/admin/date.cgi":
                return date(request);
            case "/axis-cgi/record/list.cgi":
                return recordList(request);
            case DoorStationNotifier.PATH:
                return doorStationNotifier != null ? doorStationNotifier.handle(request) : Response.status(404, "Not found");
            case "/vapix/services":
                return soap.handle(request);
            default:
                if (path.startsWith("/axis-cgi/disks/")) {
                    return storage.handle(request);
                }
                if (path.startsWith("/axis-cgi/applications/")) {
                    return applications.handle(request);
                }
                if (path.startsWith("/axis-cgi/nvr/") && type == ProductType.NVR) {
                    return nvr.handle(request);
                }
                return Response.status(404, "Not found");
        }
    }

    // ---------------------------------------------------------------- digest authentication

    private Response challenge() {
        String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        synchronized (lock) {
            nonces.put(nonce, new LinkedHashSet<>());
            challengesSent++;
        }
        Response response = Response.status(401, "Unauthorized");
        response.headers.put("WWW-Authenticate",
                "Digest realm=\"" + realm + "\", nonce=\"" + nonce + "\", algorithm=MD5, qop=\"auth\"");
        return response;
    }

    /** MD5, qop=auth; each nonce may be reused with a new nonce count (concurrent requests arrive out of order). */
    private boolean authorized(Request request) {
        String header = request.header("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Digest ", 0, 7)) {
            return false;
        }
        Map<String, String> d = new HashMap<>();
        Matcher m = DIRECTIVE.matcher(header.substring(7));
        while (m.find()) {
            d.put(m.group(1).toLowerCase(Locale.ROOT), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String user = d.get("username");
        String nonce = d.get("nonce");
        String nc = d.get("nc");
        if (user == null || nonce == null || nc == null || !"auth".equals(d.get("qop"))
                || !request.uri.equals(d.get("uri")) || !realm.equals(d.get("realm"))) {
            return false;
        }
        synchronized (lock) {
            String[] account = users.get(user);
            Set<Integer> usedCounts = nonces.get(nonce);
            int count;
            try {
                count = Integer.parseInt(nc, 16);
            } catch (NumberFormatException e) {
                return false;
            }
            if (account == null || usedCounts == null || count < 1 || usedCounts.contains(count)) {
                return false;
            }
            // Only MD5 with qop=auth is accepted here. HTTP digest authentication (RFC 7616) also
            // defines SHA-256 and auth-int, which this stub neither offers in its challenge nor
            // checks.
            String ha1 = md5(user + ":" + realm + ":" + account[0]);
            String ha2 = md5(request.method + ":" + d.get("uri"));
            String expected = md5(ha1 + ":" + nonce + ":" + nc + ":" + d.get("cnonce") + ":auth:" + ha2);
            if (!expected.equals(d.get("response"))) {
                return false;
            }
            usedCounts.add(count);
            return true;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- CGIs

    private static byte[] makeJpeg(Color color) {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private Response image(Request request) {
        String camera = request.param("camera");
        if (type == ProductType.NVR || (camera != null && !camera.matches("[1-9]\\d*"))
                || (camera != null && Integer.parseInt(camera) > videoSources)) {
            return Response.status(400, "Invalid camera");
        }
        return new Response(200, "image/jpeg", snapshot);
    }

    private Response pwdgrp(Request request) {
        String action = request.param("action");
        String user = request.param("user");
        synchronized (lock) {
            if ("get".equals(action)) {
                Map<String, Set<String>> groups = new LinkedHashMap<>();
                for (String group : new String[] {"root", "admin", "operator", "viewer", "ptz", "users"}) {
                    groups.put(group, new LinkedHashSet<>());
                }
                for (Map.Entry<String, String[]> account : users.entrySet()) {
                    groups.computeIfAbsent(account.getValue()[1], g -> new LinkedHashSet<>()).add(account.getKey());
                    for (String group : account.getValue()[2].split(":")) {
                        if (!group.isEmpty()) {
                            groups.computeIfAbsent(group, g -> new LinkedHashSet<>()).add(account.getKey());
                        }
                    }
                }
                groups.put("digusers", users.keySet());
                StringBuilder out = new StringBuilder();
                for (Map.Entry<String, Set<String>> group : groups.entrySet()) {
                    out.append(group.getKey()).append("=\"").append(String.join(",", group.getValue())).append("\"\n");
                }
                return Response.text(out.toString());
            }
            if (user == null || user.isEmpty()) {
                return Response.text("Error: no user name given\n");
            }
            switch (action == null ? "" : action) {
                case "add":
                    if (users.containsKey(user)) {
                        return Response.text("Error: this user name already exists, consult the system log file.\n");
                    }
                    addUser(user, request.param("pwd"), request.param("grp"), request.param("sgrp"));
                    return Response.text("Created account " + user + ".\n");
                case "update":
                    String[] account = users.get(user);
                    if (account == null) {
                        return Response.text("Error: no such user\n");
                    }
                    addUser(user, request.param("pwd") != null ? request.param("pwd") : account[0],
                            request.param("grp") != null ? request.param("grp") : account[1],
                            request.param("sgrp") != null ? request.param("sgrp") : account[2]);
                    return Response.text("Modified account " + user + ".\n");
                case "remove":
                    if (users.remove(user) == null) {
                        return Response.text("Error: no such user\n");
                    }
                    return Response.text("Removed account " + user + ".\n");
                default:
                    return Response.status(400, "Unknown action");
            }
        }
    }

    private Response ptz(Request request) {
        int camera = request.param("camera") == null ? 1 : Integer.parseInt(request.param("camera"));
        if (camera < 1 || camera > videoSources) {
            return Response.status(400, "Invalid camera");
        }
        synchronized (lock) {
            float[] position = ptzPositions.computeIfAbsent(camera, c -> new float[] {0f, 0f, 1f});
            if ("1".equals(request.param("info"))) {
                return Response.text("camera=1:" + videoSources + "\npan=-180:180\ntilt=-180:180\nzoom=1:9999\n"
                        + "center=x,y\nrzoom=-9999:9999\ngotoserverpresetno=1:100\nquery=position,presetposcam\n");
            }
            if ("presetposcam".equals(request.param("query"))) {
                StringBuilder out = new StringBuilder();
                for (Map.Entry<Integer, Object[]> preset : ptzPresets.entrySet()) {
                    out.append("presetposno").append(preset.getKey()).append('=').append(preset.getValue()[0]).append('\n');
                }
                return new Response(200, "text/plain; charset=iso-8859-1", out.toString().getBytes(StandardCharsets.ISO_8859_1));
            }
            String preset = request.param("gotoserverpresetno");
            if (preset != null) {
                Object[] target = ptzPresets.get(Integer.valueOf(preset));
                if (target == null) {
                    return Response.status(400, "No such preset");
                }
                // The preset is reached at once by copying its pan, tilt and zoom into the
                // position. A real PTZ head moves there over time, so its position query can lag
                // behind the command.
                System.arraycopy((float[]) target[1], 0, position, 0, 3);
                return Response.text("");
            }
            String center = request.param("center");
            if (center != null) {
                // Moves so the clicked point becomes the middle; the view spans 60 degrees at zoom 1.
                String[] xy = center.split(",");
                // The field of view is a made-up model rather than a lens's real angle. It is 60
                // degrees at zoom 1 and narrows as zoom rises. For example, zoom 1001 gives 60 /
                // (1 + 1000/1000) = 30 degrees. A click at x = 480 in a 640-wide image then pans
                // by (0.75 - 0.5) * 30 = 7.5 degrees.
                float fov = 60f / (1f + (position[2] - 1f) / 1000f);
                position[0] += (Float.parseFloat(xy[0]) / Float.parseFloat(request.param("imagewidth")) - 0.5f) * fov;
                position[1] -= (Float.parseFloat(xy[1]) / Float.parseFloat(request.param("imageheight")) - 0.5f) * fov;
            }
            String rzoom = request.param("rzoom");
            if (rzoom != null) {
                position[2] = Math.max(1f, Math.min(9999f, position[2] + Integer.parseInt(rzoom)));
            }
            if ("position".equals(request.param("query"))) {
                return Response.text(String.format(Locale.US, "pan=%.2f\ntilt=%.2f\nzoom=%.0f\n",
                        position[0], position[1], position[2]));
            }
            return Response.text("");
        }
    }

    private Response lightControl(Request request) {
        synchronized (lock) {
            if (!"yes".equals(parameters.get("Properties.LightControl.LightControl"))) {
                return Response.status(404, "Not found");
            }
            String check = request.param("check");
            if (check != null) {
                return Response.text("light" + check + "=" + lightLevels.getOrDefault(Integer.valueOf(check), 0f) + "\n");
            }
            lightLevels.put(Integer.valueOf(request.param("light")), Float.parseFloat(request.param("level")));
            return Response.text("");
        }
    }

    private Response ioPort(Request request) {
        String action = request.param("action");
        Matcher m = ACTION_SCHEME.matcher(action == null ? "" : action);
        synchronized (lock) {
            int ports = Integer.parseInt(parameters.get("Input.NbrOfInputs")) + Integer.parseInt(parameters.get("Output.NbrOfOutputs"));
            if (!m.matches() || Integer.parseInt(m.group(1)) < 1 || Integer.parseInt(m.group(1)) > ports) {
                return Response.status(400, "Invalid action");
            }
            // The action is checked only for a port number within the input plus output count,
            // then recorded. No port state changes and no delays in the action are waited out. A
            // device switches its I/O ports as the action describes.
            ioPortActions.add(action);
            return Response.text("");
        }
    }

    private Response time(Request request) {
        synchronized (lock) {
            if (!timeApiSupported) {
                return Response.status(404, "Not found");
            }
        }
        String body = request.bodyText();
        String method = jsonString(body, "method");
        String reply;
        if ("setDateTime".equals(method)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                setClock(format.parse(jsonString(body, "dateTime")).getTime());
                reply = "\"data\":{}";
            } catch (ParseException | NullPointerException e) {
                reply = "\"error\":{\"code\":2003,\"message\":\"Invalid dateTime\"}";
            }
        } else if ("setTimeZone".equals(method) && jsonString(body, "timeZone") != null) {
            parameters.put("Time.TimeZone", jsonString(body, "timeZone"));
            reply = "\"data\":{}";
        } else if ("getDateTime".equals(method)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            reply = "\"data\":{\"dateTime\":\"" + format.format(new Date(getClockMillis())) + "\"}";
        } else {
            reply = "\"error\":{\"code\":2002,\"message\":\"Method not supported\"}";
        }
        return new Response(200, "application/json", ("{\"apiVersion\":\"1.0\",\"method\":\"" + method + "\","
                + reply + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile(String.format(JSON_STRING.pattern(), Pattern.quote(key))).matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private Response date(Request request) {
        if (!"set".equals(request.param("action"))) {
            return Response.text("Request failed: unknown action");
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd HH mm ss", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone(request.params.getOrDefault("timezone", "GMT")));
            format.setLenient(false);
            setClock(format.parse(String.join(" ", request.param("year"), request.param("month"), request.param("day"),
                    request.param("hour"), request.param("minute"), request.param("second"))).getTime());
            return Response.text("OK");
        } catch (ParseException | NullPointerException e) {
            return Response.text("Request failed: invalid date");
        }
    }

    // ---------------------------------------------------------------- recordings

    private static final class Recording {
        final String id;
        final String diskId;
        final long start;
        final Long stop;
        final String eventId;
        final int source;

        Recording(String id, String diskId, long start, Long stop, String eventId, int source) {
            this.id = id;
            this.diskId = diskId;
            this.start = start;
            this.stop = stop;
            this.eventId = eventId;
            this.source = source;
        }
    }

    private static String rfc3339(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private Response recordList(Request request) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Recording> found = new ArrayList<>();
        try {
            String id = request.param("recordingid");
            long from = id == null ? format.parse(request.param("starttime")).getTime() : 0;
            long to = id == null ? format.parse(request.param("stoptime")).getTime() : 0;
            int source = request.param("source") == null ? 0 : Integer.parseInt(request.param("source"));
            synchronized (lock) {
                for (Recording r : recordings) {
                    boolean match = id != null ? id.equals(r.id)
                            : r.start < to && (r.stop == null || r.stop > from) && (source == 0 || source == r.source);
                    if (match) {
                        found.add(r);
                    }
                }
            }
        } catch (ParseException | NullPointerException | NumberFormatException e) {
            return Response.status(400, "Invalid parameters");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<root>\n<recordings totalnumberofrecordings=\"")
                .append(found.size()).append("\" numberofrecordings=\"").append(found.size()).append("\">\n");
        for (Recording r : found) {
            // Each listed recording gets the same fixed video element (H.264, 1920x1080, 30 fps)
            // and recordingtype "triggered", whatever its source or disk. A device describes each
            // recording's own stream format instead.
            xml.append("<recording diskid=\"").append(r.diskId).append("\" recordingid=\"").append(r.id)
                    .append("\" starttime=\"").append(rfc3339(r.start))
                    .append("\" stoptime=\"").append(r.stop == null ? "" : rfc3339(r.stop))
                    .append("\" recordingtype=\"triggered\" eventid=\"").append(r.eventId)
                    .append("\" eventtrigger=\"\" recordingstatus=\"").append(r.stop == null ? "recording" : "completed")
                    .append("\" source=\"").append(r.source).append("\">\n")
                    .append("<video mimetype=\"video/x-h264\" width=\"1920\" height=\"1080\" framerate=\"30:1\" resolution=\"1920x1080\"/>\n")
                    .append("</recording>\n");
        }
        return Response.xml(xml.append("</recordings>\n</root>\n").toString());
    }

    static String escapeXml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- start command

    /**
     * Options: --type camera|nvr|doorstation, --serial S, --model M, --password P (omit for a new,
     * locked device), --sources N. Announces itself by mDNS on 127.0.0.1, prints the port and serves
     * until stdin closes.
     */
    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        ProductType type = ProductType.valueOf(options.getOrDefault("type", "camera").toUpperCase(Locale.ROOT)
                .replace("DOORSTATION", "DOOR_STATION"));
        StandInCamera camera = new StandInCamera(type, options.getOrDefault("serial", "ACCC8E000001"),
                options.getOrDefault("model", "SC-100"), options.get("password"),
                Integer.parseInt(options.getOrDefault("sources", "1"))).start();
        JmDNS mdns = JmDNS.create(InetAddress.getByName(LOOPBACK), "stand-in-" + camera.serial);
        camera.announce(mdns);
        System.out.println("Stand-in " + type + " " + camera.serial + " listening on http://" + LOOPBACK + ":" + camera.getPort());
        System.out.flush();
        while (System.in.read() >= 0) {
            // serve until stdin closes
        }
        mdns.close();
        camera.stop();
    }
}
