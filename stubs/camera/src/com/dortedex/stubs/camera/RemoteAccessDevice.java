// Stand-in for a camera's remote-access ACAP: the TLS configuration service on port 2902 and the TLS signal-channel endpoint that the TURN relay connects to, carrying ACAP-framed web data to the camera's HTTP port.
package com.dortedex.stubs.camera;

import com.dortedex.stubs.cloud.SelfSignedCertificate;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * One device's remote-access side. Both services present the same self-signed device
 * certificate, so the fingerprint the app records while configuring (port 2902) is the one it
 * pins when it later reaches the device through the relay.
 */
public final class RemoteAccessDevice implements Closeable {

    /** The port the configuration client always uses. */
    public static final int CONFIGURATION_PORT = 2902;

    private static final int OK = 1;
    private static final int FAILED = 0;
    private static final int GET_SIGNATURE = 2;
    private static final int SET_ADDRESSES = 3;
    private static final int SET_OAUTH = 4;
    private static final int SET_SALT = 5;

    private static final int OP_WEB_DATA = 1;
    private static final int OP_P2P = 2;
    private static final int OP_END_OF_TRANSMISSION = 3;
    private static final int MAX_FRAME = 8192;

    private final String serialNumber;
    private final InetSocketAddress cameraHttp;
    private final SelfSignedCertificate certificate;
    private final SSLContext tlsContext;
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private ServerSocket configurationSocket;
    private ServerSocket signalSocket;
    private volatile boolean holePunching;
    private volatile String salt;
    private volatile List<String> accWsAddresses = Collections.emptyList();
    private volatile String oauthToken;
    private volatile String oauthSecret;

    /**
     * @param cameraHttp where web data from the app is delivered (the camera's HTTP server)
     */
    public RemoteAccessDevice(String serialNumber, InetSocketAddress cameraHttp) throws GeneralSecurityException {
        this.serialNumber = serialNumber;
        this.cameraHttp = cameraHttp;
        this.certificate = SelfSignedCertificate.create(serialNumber, "Stand-in device");
        this.tlsContext = certificate.serverContext(null);
    }

    /**
     * Opens the configuration service on configurationAddress:2902 (a loopback address, such as
     * 127.x.y.z, that no other device uses) and the signal channel on an ephemeral loopback port.
     */
    public RemoteAccessDevice start(InetAddress configurationAddress) throws IOException {
        configurationSocket = tlsContext.getServerSocketFactory().createServerSocket(CONFIGURATION_PORT, 50, configurationAddress);
        SSLServerSocket signal = (SSLServerSocket) tlsContext.getServerSocketFactory()
                .createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The app always shows its client certificate on the data channel.
        signal.setNeedClientAuth(true);
        signalSocket = signal;
        open.add(configurationSocket);
        open.add(signalSocket);
        acceptLoop(configurationSocket, this::serveConfiguration, "configuration");
        acceptLoop(signalSocket, this::serveDataChannel, "signal-channel");
        return this;
    }

    /** The address the configuration service listens on (port 2902). */
    public InetAddress getConfigurationAddress() {
        return configurationSocket.getInetAddress();
    }

    public InetSocketAddress getSignalChannelAddress() {
        return (InetSocketAddress) signalSocket.getLocalSocketAddress();
    }

    public X509Certificate getCertificate() {
        return certificate.getCertificate();
    }

    public PublicKey getPublicKey() {
        return certificate.getKeyPair().getPublic();
    }

    /**
     * With hole punching on, the device answers the app's P2P request with its own address,
     * so the app can connect directly; off (the default), it answers 0.0.0.0.
     */
    public void setHolePunching(boolean holePunching) {
        this.holePunching = holePunching;
    }

    public String getSalt() {
        return salt;
    }

    public List<String> getAccWsAddresses() {
        return accWsAddresses;
    }

    public String getOAuthToken() {
        return oauthToken;
    }

    public String getOAuthSecret() {
        return oauthSecret;
    }

    @Override
    public void close() {
        for (Closeable closeable : open) {
            closeQuietly(closeable);
        }
    }

    private interface Session {
        void serve(Socket socket) throws IOException, GeneralSecurityException;
    }

    private void acceptLoop(ServerSocket serverSocket, Session session, String name) {
        Thread thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    open.add(socket);
                    Thread worker = new Thread(() -> {
                        try {
                            session.serve(socket);
                        } catch (IOException | GeneralSecurityException e) {
                            // The app closed the connection or the TLS handshake failed.
                        } finally {
                            open.remove(socket);
                            closeQuietly(socket);
                        }
                    }, "RemoteAccessDevice-" + name + "-" + serialNumber);
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "RemoteAccessDevice-" + name + "-accept");
        thread.setDaemon(true);
        thread.start();
    }

    // ---------------------------------------------------------------- configuration (port 2902)

    /**
     * Requests are a BE int32 operation, a BE int32 length and the payload. Replies are a BE
     * int32 code (1 = OK), a BE int32 length and the body padded to 4 bytes.
     */
    private void serveConfiguration(Socket socket) throws IOException, GeneralSecurityException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        while (true) {
            int operation;
            try {
                operation = in.readInt();
            } catch (EOFException e) {
                return;
            }
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            String text = new String(payload, StandardCharsets.UTF_8);
            switch (operation) {
                case SET_SALT:
                    salt = text;
                    reply(out, OK, new byte[0]);
                    break;
                case SET_ADDRESSES:
                    accWsAddresses = Collections.unmodifiableList(Arrays.asList(text.split(";")));
                    reply(out, OK, new byte[0]);
                    break;
                case GET_SIGNATURE:
                    if (!text.startsWith("Password=") || !text.contains("&Salt=")) {
                        reply(out, FAILED, "Bad signature request".getBytes(StandardCharsets.UTF_8));
                        break;
                    }
                    // Signed as received: "Password=<password>&Salt=<salt>".
                    Signature signature = Signature.getInstance("SHA256withRSA");
                    signature.initSign(certificate.getPrivateKey());
                    signature.update(payload);
                    reply(out, OK, signature.sign());
                    break;
                case SET_OAUTH:
                    int delimiter = text.indexOf('&');
                    if (delimiter < 0) {
                        reply(out, FAILED, "Bad OAuth credentials".getBytes(StandardCharsets.UTF_8));
                        break;
                    }
                    oauthToken = text.substring(0, delimiter);
                    oauthSecret = text.substring(delimiter + 1);
                    reply(out, OK, new byte[0]);
                    break;
                default:
                    reply(out, FAILED, ("Unsupported operation " + operation).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** One write, so the 8-byte header and the body arrive together. */
    private static void reply(OutputStream out, int code, byte[] body) throws IOException {
        int padded = (body.length + 3) & ~3;
        ByteBuffer message = ByteBuffer.allocate(8 + padded);
        message.putInt(code).putInt(body.length).put(body);
        out.write(message.array());
        out.flush();
    }

    // ---------------------------------------------------------------- data channel

    /**
     * Frames are a 2-byte operation and a 2-byte length. Web data (1) goes to the camera and the
     * camera's bytes come back as web data, ended by an empty web-data frame when the camera
     * closes; an empty web-data frame from the app ends the request and is answered with end of
     * transmission (3). P2P (2) carries the app's public address and is answered with the
     * device's.
     */
    private void serveDataChannel(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        FrameWriter out = new FrameWriter(socket.getOutputStream());
        CameraConnection camera = null;
        try {
            while (true) {
                int operation;
                try {
                    operation = in.readUnsignedShort();
                } catch (EOFException e) {
                    return;
                }
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                switch (operation) {
                    case OP_WEB_DATA:
                        if (payload.length == 0) {
                            if (camera != null) {
                                camera.finish();
                                camera = null;
                            }
                            out.write(OP_END_OF_TRANSMISSION, new byte[0], 0);
                        } else {
                            if (camera == null || camera.isClosedByCamera()) {
                                if (camera != null) {
                                    camera.finish();
                                }
                                camera = new CameraConnection(out);
                            }
                            camera.write(payload);
                        }
                        break;
                    case OP_P2P:
                        out.write(OP_P2P, publicAddress(payload), 8);
                        break;
                    default:
                        break;
                }
            }
        } finally {
            if (camera != null) {
                camera.finish();
            }
        }
    }

    /** TTL, family (1 = IPv4), port, IPv4 address; 0.0.0.0 when hole punching is off. */
    private byte[] publicAddress(byte[] appAddress) {
        ByteBuffer answer = ByteBuffer.allocate(8);
        answer.put(appAddress.length > 0 ? appAddress[0] : 0).put((byte) 1);
        if (holePunching) {
            InetSocketAddress address = getSignalChannelAddress();
            answer.putShort((short) address.getPort()).put(address.getAddress().getAddress());
        } else {
            answer.putShort((short) 0).put(new byte[4]);
        }
        return answer.array();
    }

    private static final class FrameWriter {
        private final OutputStream out;

        FrameWriter(OutputStream out) {
            this.out = out;
        }

        synchronized void write(int operation, byte[] data, int length) throws IOException {
            byte[] frame = new byte[4 + length];
            frame[0] = (byte) (operation >>> 8);
            frame[1] = (byte) operation;
            frame[2] = (byte) (length >>> 8);
            frame[3] = (byte) length;
            System.arraycopy(data, 0, frame, 4, length);
            out.write(frame);
            out.flush();
        }
    }

    /**
     * One TCP connection to the camera's HTTP port, fed with the app's web data as is. When the
     * camera closes it (after a reply it marked "Connection: close", or when idle), an empty
     * web-data frame tells the app the reply is over.
     */
    private final class CameraConnection {
        private final Socket camera;
        private final FrameWriter out;
        private final Thread reader;
        private volatile boolean closedByCamera;

        CameraConnection(FrameWriter out) throws IOException {
            this.out = out;
            camera = new Socket();
            camera.connect(cameraHttp, 5000);
            open.add(camera);
            reader = new Thread(this::readReplies, "RemoteAccessDevice-camera-" + serialNumber);
            reader.setDaemon(true);
            reader.start();
        }

        boolean isClosedByCamera() {
            return closedByCamera;
        }

        void write(byte[] data) throws IOException {
            camera.getOutputStream().write(data);
        }

        private void readReplies() {
            byte[] buffer = new byte[MAX_FRAME];
            try {
                InputStream in = camera.getInputStream();
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(OP_WEB_DATA, buffer, read);
                }
                closedByCamera = true;
                out.write(OP_WEB_DATA, buffer, 0);
            } catch (IOException e) {
                // The app ended the request, or went away.
                closedByCamera = true;
            }
        }

        void finish() {
            closeQuietly(camera);
            open.remove(camera);
            try {
                reader.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
    }
}
