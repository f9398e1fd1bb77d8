// Stand-in for a camera's RTSP video service: serves axis-media/media.amp (live, or a recording with recordingid=) as RTP/H.264 over RTSP-interleaved TCP or the RTSP-over-HTTP tunnel, with digest authentication, from a solid-colour clip made with Debian's ffmpeg.
package com.dortedex.stubs.camera;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One RTSP service on 127.0.0.1. Live video loops the clip for as long as it is played; a recording
 * is the clip once, from the key frame at or before the PLAY range, ended with an RTCP BYE.
 * <p>
 * Its own port takes both RTSP over TCP and the HTTP tunnel (GET and POST with x-sessioncookie). An
 * HTTP server that gets the tunnel on its own port hands the two requests to
 * {@link #serveTunnelGet} and {@link #serveTunnelPost}.
 */
public final class RtspStandIn implements Closeable {

    private static final String LOOPBACK = "127.0.0.1";
    private static final String PATH = "/axis-media/media.amp";
    private static final String REALM = "AXIS_stand-in";
    private static final int CLOCK_RATE = 90000;
    private static final int PAYLOAD_TYPE = 96;
    private static final int MAX_PAYLOAD = 1400;
    private static final Pattern DIRECTIVE = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final List<byte[][]> frames;
    private final byte[] sps;
    private final byte[] pps;
    private final int framesPerSecond;
    private final int keyFrameInterval;
    private final String user;
    private final String password;
    private final String nonce = Long.toHexString(RANDOM.nextLong());
    private final Map<String, Tunnel> tunnels = new ConcurrentHashMap<>();
    private final List<Socket> sockets = new ArrayList<>();
    private ServerSocket serverSocket;
    private volatile boolean closed;

    /**
     * @param clip            H.264 Annex-B elementary stream, e.g. from {@link #makeClip}
     * @param framesPerSecond the clip's frame rate
     */
    public RtspStandIn(File clip, int framesPerSecond, String user, String password) throws IOException {
        this.framesPerSecond = framesPerSecond;
        this.user = user;
        this.password = password;
        this.frames = accessUnits(Files.readAllBytes(clip.toPath()));
        byte[] foundSps = null;
        byte[] foundPps = null;
        int interval = 0;
        for (int i = 0; i < frames.size(); i++) {
            for (byte[] nal : frames.get(i)) {
                int type = nal[0] & 0x1f;
                if (type == 7 && foundSps == null) foundSps = nal;
                if (type == 8 && foundPps == null) foundPps = nal;
                if (type == 5 && i > 0 && interval == 0) interval = i;
            }
        }
        if (foundSps == null || foundPps == null || frames.isEmpty()) {
            throw new IOException("No H.264 SPS/PPS/frames in " + clip);
        }
        this.sps = foundSps;
        this.pps = foundPps;
        this.keyFrameInterval = interval > 0 ? interval : frames.size();
    }

    /**
     * Makes (once) a 320x240 solid blue H.264 clip of the given length with Debian's ffmpeg, one
     * key frame a second, no B-frames.
     */
    public static File makeClip(File file, int seconds, int framesPerSecond) throws IOException {
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi",
                "-i", "color=c=blue:s=320x240:r=" + framesPerSecond + ":d=" + seconds,
                "-c:v", "libx264", "-profile:v", "baseline", "-pix_fmt", "yuv420p", "-bf", "0",
                "-g", String.valueOf(framesPerSecond), "-f", "h264", file.getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        try {
            if (ffmpeg.waitFor() != 0) {
                throw new IOException("ffmpeg failed making " + file);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return file;
    }

    public RtspStandIn start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName(LOOPBACK));
        Thread acceptor = new Thread(this::acceptLoop, "RtspStandIn-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Length of a recording in seconds. */
    public double getRecordingSeconds() {
        return frames.size() / (double) framesPerSecond;
    }

    @Override
    public void close() {
        closed = true;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (sockets) {
            for (Socket socket : sockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        for (Tunnel tunnel : tunnels.values()) {
            tunnel.ended.countDown();
        }
    }

    /**
     * Server-to-client half of an RTSP-over-HTTP tunnel: the caller has sent the 200 reply
     * (Content-Type application/x-rtsp-tunnelled); RTSP replies and RTP go to out until the
     * session ends.
     */
    public void serveTunnelGet(String sessionCookie, OutputStream out) throws IOException {
        Tunnel tunnel = new Tunnel(out);
        tunnels.put(sessionCookie, tunnel);
        try {
            tunnel.ended.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            tunnels.remove(sessionCookie, tunnel);
        }
    }

    /** Client-to-server half of the tunnel: base64 RTSP requests read from in until it ends. */
    public void serveTunnelPost(String sessionCookie, InputStream in) throws IOException {
        Tunnel tunnel = null;
        for (int i = 0; i < 100 && tunnel == null && !closed; i++) {
            tunnel = tunnels.get(sessionCookie);
            if (tunnel == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        if (tunnel == null) {
            throw new IOException("No GET half for tunnel " + sessionCookie);
        }
        try {
            new Session(new Base64Input(in), tunnel.out).run();
        } finally {
            tunnel.ended.countDown();
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                synchronized (sockets) {
                    sockets.add(socket);
                }
                Thread handler = new Thread(() -> handleConnection(socket), "RtspStandIn-connection");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handleConnection(Socket socket) {
        try (Socket s = socket) {
            s.setTcpNoDelay(true);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String firstLine = readLine(in);
            if (firstLine == null) {
                return;
            }
            if (firstLine.startsWith("GET ") || firstLine.startsWith("POST ")) {
                Map<String, String> headers = readHeaders(in);
                String cookie = headers.get("x-sessioncookie");
                if (cookie == null) {
                    out.write("HTTP/1.0 400 Bad Request\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    return;
                }
                if (firstLine.startsWith("GET ")) {
                    out.write(("HTTP/1.0 200 OK\r\nServer: RtspStandIn\r\nConnection: close\r\n"
                            + "Cache-Control: no-store\r\nPragma: no-cache\r\n"
                            + "Content-Type: application/x-rtsp-tunnelled\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    serveTunnelGet(cookie, out);
                } else {
                    serveTunnelPost(cookie, in);
                }
            } else {
                new Session(in, out).run(firstLine);
            }
        } catch (IOException ignored) {
            // connection closed
        } finally {
            synchronized (sockets) {
                sockets.remove(socket);
            }
        }
    }

    private static final class Tunnel {
        final OutputStream out;
        final CountDownLatch ended = new CountDownLatch(1);

        Tunnel(OutputStream out) {
            this.out = out;
        }
    }

    /** One RTSP session: requests from in, replies and interleaved RTP/RTCP to out. */
    private final class Session {
        private final InputStream in;
        private final OutputStream out;
        private final String sessionId = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        private final int ssrc = RANDOM.nextInt();
        private final int baseTimestamp = RANDOM.nextInt() & 0x7fffffff;
        private int sequence = RANDOM.nextInt(0x8000);
        private int rtpChannel = 0;
        private boolean recording;
        private Thread sender;
        private volatile boolean sending;

        Session(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        void run() throws IOException {
            run(readLine(in));
        }

        void run(String requestLine) throws IOException {
            try {
                while (requestLine != null && !closed) {
                    if (requestLine.isEmpty()) {
                        requestLine = readLine(in);
                        continue;
                    }
                    Map<String, String> headers = readHeaders(in);
                    int length = Integer.parseInt(headers.getOrDefault("content-length", "0").trim());
                    for (int i = 0; i < length; i++) {
                        if (in.read() < 0) throw new EOFException();
                    }
                    if (!handle(requestLine, headers)) {
                        return;
                    }
                    requestLine = readLine(in);
                }
            } finally {
                stopSending();
            }
        }

        /** @return false once the session is torn down */
        private boolean handle(String requestLine, Map<String, String> headers) throws IOException {
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String url = parts.length > 1 ? parts[1] : "";
            String cseq = headers.getOrDefault("cseq", "0");
            if (method.equals("OPTIONS")) {
                reply(cseq, "200 OK", "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN, GET_PARAMETER\r\n", null);
                return true;
            }
            if (!authorized(method, headers.get("authorization"))) {
                reply(cseq, "401 Unauthorized", "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + nonce
                        + "\", algorithm=MD5, qop=\"auth\"\r\n", null);
                return true;
            }
            // The Session header of a request is never read, so every method acts on this
            // connection's one session whatever session id is sent, or with none at all. An RTSP
            // server following RFC 2326 answers an unknown session with 454 Session Not Found.
            switch (method) {
                case "DESCRIBE":
                    return describe(cseq, url);
                case "SETUP":
                    return setup(cseq, headers.getOrDefault("transport", ""));
                case "PLAY":
                    return play(cseq, url, headers.get("range"));
                case "PAUSE":
                    stopSending();
                    reply(cseq, "200 OK", "Session: " + sessionId + "\r\n", null);
                    return true;
                case "TEARDOWN":
                    stopSending();
                    reply(cseq, "200 OK", "Session: " + sessionId + "\r\n", null);
                    return false;
                case "GET_PARAMETER":
                // SET_PARAMETER is answered 200 OK even though run has already read and discarded
                // its body, so no parameter is ever set. RFC 2326 lets a server refuse parameters
                // it does not understand with 451 Parameter Not Understood.
                case "SET_PARAMETER":
                    reply(cseq, "200 OK", "Session: " + sessionId + "\r\n", null);
                    return true;
                default:
                    reply(cseq, "501 Not Implemented", "", null);
                    return true;
            }
        }

        private boolean describe(String cseq, String url) throws IOException {
            int query = url.indexOf('?');
            String path = query < 0 ? url : url.substring(0, query);
            if (!path.endsWith(PATH)) {
                reply(cseq, "404 Not Found", "", null);
                return true;
            }
            recording = query >= 0 && url.substring(query + 1).matches("(.*&)?recordingid=[^&]+.*");
            String base = path + "/";
            StringBuilder sdp = new StringBuilder()
                    .append("v=0\r\n")
                    .append("o=- ").append(sessionId).append(" 1 IN IP4 ").append(LOOPBACK).append("\r\n")
                    .append("s=Media Presentation\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("t=0 0\r\n")
                    .append("a=control:*\r\n");
            if (recording) {
                sdp.append(String.format(Locale.US, "a=range:npt=0-%.3f\r\n", getRecordingSeconds()));
            }
            sdp.append("m=video 0 RTP/AVP ").append(PAYLOAD_TYPE).append("\r\n")
                    .append("a=control:trackID=1\r\n")
                    .append("a=rtpmap:").append(PAYLOAD_TYPE).append(" H264/").append(CLOCK_RATE).append("\r\n")
                    .append("a=fmtp:").append(PAYLOAD_TYPE).append(" packetization-mode=1;profile-level-id=")
                    .append(String.format("%02X%02X%02X", sps[1] & 0xff, sps[2] & 0xff, sps[3] & 0xff))
                    .append(";sprop-parameter-sets=").append(Base64.getEncoder().encodeToString(sps))
                    .append(',').append(Base64.getEncoder().encodeToString(pps)).append("\r\n")
                    .append("a=framerate:").append(framesPerSecond).append("\r\n");
            reply(cseq, "200 OK", "Content-Base: " + base + "\r\nContent-Type: application/sdp\r\n",
                    sdp.toString().getBytes(StandardCharsets.US_ASCII));
            return true;
        }

        private boolean setup(String cseq, String transport) throws IOException {
            Matcher interleaved = Pattern.compile("interleaved=(\\d+)(?:-(\\d+))?").matcher(transport);
            if (!transport.contains("RTP/AVP/TCP") || !interleaved.find()) {
                reply(cseq, "461 Unsupported Transport", "", null);
                return true;
            }
            rtpChannel = Integer.parseInt(interleaved.group(1));
            reply(cseq, "200 OK", "Session: " + sessionId + ";timeout=60\r\nTransport: RTP/AVP/TCP;unicast;interleaved="
                    + rtpChannel + "-" + (rtpChannel + 1) + ";ssrc=" + String.format("%08X", ssrc) + "\r\n", null);
            return true;
        }

        private boolean play(String cseq, String url, String range) throws IOException {
            stopSending();
            int startFrame = 0;
            if (recording && range != null) {
                Matcher npt = Pattern.compile("npt=([0-9.]+)").matcher(range);
                if (npt.find()) {
                    int wanted = (int) (Double.parseDouble(npt.group(1)) * framesPerSecond);
                    startFrame = Math.min(wanted, frames.size() - 1) / keyFrameInterval * keyFrameInterval;
                }
            }
            String extra = "Session: " + sessionId + "\r\n"
                    + "RTP-Info: url=" + url + ";seq=" + sequence + ";rtptime=" + (baseTimestamp & 0xffffffffL) + "\r\n";
            if (recording) {
                extra += String.format(Locale.US, "Range: npt=%.3f-%.3f\r\n",
                        startFrame / (double) framesPerSecond, getRecordingSeconds());
            }
            reply(cseq, "200 OK", extra, null);
            final int first = startFrame;
            sending = true;
            sender = new Thread(() -> send(first), "RtspStandIn-rtp");
            sender.setDaemon(true);
            sender.start();
            return true;
        }

        private void send(int firstFrame) {
            long startNanos = System.nanoTime();
            try {
                for (int n = 0; sending && !closed; n++) {
                    int index = firstFrame + n;
                    if (index >= frames.size()) {
                        if (recording) {
                            sendBye();
                            return;
                        }
                        index %= frames.size();
                    }
                    long due = startNanos + n * 1_000_000_000L / framesPerSecond;
                    long wait = due - System.nanoTime();
                    if (wait > 0) {
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                    }
                    sendFrame(frames.get(index), baseTimestamp + (int) ((long) n * CLOCK_RATE / framesPerSecond));
                }
            } catch (IOException | InterruptedException e) {
                sending = false;
            }
        }

        /** Sends one access unit. SPS and PPS go out of band only, in the SDP's sprop-parameter-sets. */
        private void sendFrame(byte[][] nals, int timestamp) throws IOException {
            for (int i = 0; i < nals.length; i++) {
                byte[] nal = nals[i];
                int nalType = nal[0] & 0x1f;
                if (nalType == 7 || nalType == 8) {
                    continue;
                }
                boolean last = i == nals.length - 1;
                if (nal.length <= MAX_PAYLOAD) {
                    sendRtp(nal, 0, nal.length, null, last, timestamp);
                    continue;
                }
                // FU-A fragments (RFC 6184 5.8)
                byte indicator = (byte) ((nal[0] & 0xe0) | 28);
                int type = nal[0] & 0x1f;
                for (int offset = 1; offset < nal.length; offset += MAX_PAYLOAD) {
                    int size = Math.min(MAX_PAYLOAD, nal.length - offset);
                    boolean end = offset + size >= nal.length;
                    byte header = (byte) ((offset == 1 ? 0x80 : 0) | (end ? 0x40 : 0) | type);
                    sendRtp(nal, offset, size, new byte[]{indicator, header}, last && end, timestamp);
                }
            }
        }

        private void sendRtp(byte[] data, int offset, int size, byte[] prefix, boolean marker, int timestamp)
                throws IOException {
            int prefixLength = prefix == null ? 0 : prefix.length;
            int length = 12 + prefixLength + size;
            byte[] packet = new byte[4 + length];
            packet[0] = '$';
            packet[1] = (byte) rtpChannel;
            packet[2] = (byte) (length >> 8);
            packet[3] = (byte) length;
            packet[4] = (byte) 0x80;
            packet[5] = (byte) ((marker ? 0x80 : 0) | PAYLOAD_TYPE);
            packet[6] = (byte) (sequence >> 8);
            packet[7] = (byte) sequence;
            sequence = (sequence + 1) & 0xffff;
            putInt(packet, 8, timestamp);
            putInt(packet, 12, ssrc);
            if (prefix != null) {
                System.arraycopy(prefix, 0, packet, 16, prefixLength);
            }
            System.arraycopy(data, offset, packet, 16 + prefixLength, size);
            write(packet);
        }

        /** RTCP BYE, with the reason "end", on the RTCP channel: the recording has ended. */
        private void sendBye() throws IOException {
            byte[] packet = new byte[4 + 12];
            packet[0] = '$';
            packet[1] = (byte) (rtpChannel + 1);
            packet[3] = 12;
            packet[4] = (byte) 0x81;
            packet[5] = (byte) 203;
            packet[7] = 2;
            putInt(packet, 8, ssrc);
            packet[12] = 3;
            packet[13] = 'e';
            packet[14] = 'n';
            packet[15] = 'd';
            write(packet);
        }

        private void stopSending() {
            sending = false;
            Thread thread = sender;
            if (thread != null && thread != Thread.currentThread()) {
                thread.interrupt();
                try {
                    thread.join(TimeUnit.SECONDS.toMillis(2));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            sender = null;
        }

        private void reply(String cseq, String status, String headers, byte[] body) throws IOException {
            String head = "RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\nServer: RtspStandIn\r\n" + headers
                    + (body != null ? "Content-Length: " + body.length + "\r\n" : "") + "\r\n";
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            message.write(head.getBytes(StandardCharsets.US_ASCII));
            if (body != null) {
                message.write(body);
            }
            write(message.toByteArray());
        }

        private void write(byte[] bytes) throws IOException {
            synchronized (out) {
                out.write(bytes);
                out.flush();
            }
        }
    }

    /** Digest (RFC 2617, MD5, with or without qop=auth) against the one user of this service. */
    private boolean authorized(String method, String header) {
        if (header == null || !header.regionMatches(true, 0, "Digest ", 0, 7)) {
            return false;
        }
        Map<String, String> d = new LinkedHashMap<>();
        Matcher m = DIRECTIVE.matcher(header.substring(7));
        while (m.find()) {
            d.put(m.group(1).toLowerCase(Locale.ROOT), m.group(2) != null ? m.group(2) : m.group(3));
        }
        if (!user.equals(d.get("username")) || !nonce.equals(d.get("nonce")) || d.get("uri") == null
                || d.get("response") == null) {
            return false;
        }
        String ha1 = md5(user + ":" + REALM + ":" + password);
        String ha2 = md5(method + ":" + d.get("uri"));
        String expected = d.get("qop") != null
                ? md5(ha1 + ":" + nonce + ":" + d.get("nc") + ":" + d.get("cnonce") + ":" + d.get("qop") + ":" + ha2)
                : md5(ha1 + ":" + nonce + ":" + ha2);
        return expected.equalsIgnoreCase(d.get("response"));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits an Annex-B stream into access units, each a list of NAL units without start codes. */
    private static List<byte[][]> accessUnits(byte[] stream) {
        List<byte[]> nals = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + 2 < stream.length; i++) {
            if (stream[i] == 0 && stream[i + 1] == 0 && stream[i + 2] == 1) {
                if (start >= 0) {
                    nals.add(trimmed(stream, start, i));
                }
                start = i + 3;
                i += 2;
            }
        }
        if (start >= 0 && start < stream.length) {
            nals.add(trimmed(stream, start, stream.length));
        }
        List<byte[][]> units = new ArrayList<>();
        List<byte[]> unit = new ArrayList<>();
        boolean hasSlice = false;
        for (byte[] nal : nals) {
            int type = nal[0] & 0x1f;
            boolean slice = type == 1 || type == 5;
            boolean firstSliceOfPicture = slice && nal.length > 1 && (nal[1] & 0x80) != 0;
            if (hasSlice && (!slice || firstSliceOfPicture)) {
                units.add(unit.toArray(new byte[0][]));
                unit = new ArrayList<>();
                hasSlice = false;
            }
            unit.add(nal);
            hasSlice |= slice;
        }
        if (hasSlice) {
            units.add(unit.toArray(new byte[0][]));
        }
        return units;
    }

    /** The bytes from start to end, less the zero bytes of a following 4-byte start code. */
    private static byte[] trimmed(byte[] stream, int start, int end) {
        while (end > start && stream[end - 1] == 0) {
            end--;
        }
        byte[] nal = new byte[end - start];
        System.arraycopy(stream, start, nal, 0, nal.length);
        return nal;
    }

    private static void putInt(byte[] b, int at, int value) {
        b[at] = (byte) (value >> 24);
        b[at + 1] = (byte) (value >> 16);
        b[at + 2] = (byte) (value >> 8);
        b[at + 3] = (byte) value;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.US_ASCII.name());
    }

    /** Header lines up to the blank line, names lower-cased. */
    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** Decodes the base64 text of a tunnel's POST body, four characters at a time. */
    private static final class Base64Input extends InputStream {
        private final InputStream in;
        private final byte[] group = new byte[4];
        private byte[] decoded = new byte[0];
        private int position;

        Base64Input(InputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            while (position >= decoded.length) {
                int filled = 0;
                while (filled < 4) {
                    int c = in.read();
                    if (c < 0) {
                        return -1;
                    }
                    if (!Character.isWhitespace(c)) {
                        group[filled++] = (byte) c;
                    }
                }
                try {
                    decoded = Base64.getDecoder().decode(group);
                } catch (IllegalArgumentException e) {
                    throw new IOException("Bad base64 in tunnel", e);
                }
                position = 0;
            }
            return decoded[position++] & 0xff;
        }
    }
}
