// Stand-in for the network path to the cloud's fixed https hosts: an HTTP CONNECT proxy on loopback that the JVM's ProxySelector uses for those host names only, and a TLS identity for them that the JVM's default trust (OkHttp, HttpsURLConnection) accepts.
package com.dortedex.stubs.cloud;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The code's cloud URLs name fixed hosts on port 443. A test installs this (one at a time per
 * JVM), routes each host name to the loopback address of a stand-in server that serves TLS with
 * {@link #serverContext()}, and closes it afterwards, which puts the JVM's proxy and trust settings
 * back. Requests for any other host take the previous ProxySelector's route.
 */
public final class CloudHosts implements Closeable {

    private static final String[] TRUST_PROPERTIES = {
            "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};

    private final Map<String, InetSocketAddress> routes = new ConcurrentHashMap<>();
    private final SelfSignedCertificate certificate;
    private final ServerSocket proxySocket;
    private final ProxySelector previousSelector;
    private final SSLSocketFactory previousSocketFactory;
    private final String[] previousTrust = new String[TRUST_PROPERTIES.length];
    private final File trustStore;

    private CloudHosts(String[] hostNames) throws IOException, GeneralSecurityException {
        String[] names = new String[hostNames.length + 1];
        System.arraycopy(hostNames, 0, names, 0, hostNames.length);
        // The stand-ins' own base URLs (an OAuth host announced in site resources) are https://127.0.0.1:port.
        names[hostNames.length] = InetAddress.getLoopbackAddress().getHostAddress();
        certificate = SelfSignedCertificate.create("cloud.stand-in", "Stand-in cloud", names);

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("cloud", certificate.getCertificate());
        trustStore = File.createTempFile("cloud-trust", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, "stand-in".toCharArray());
        }
        for (int i = 0; i < TRUST_PROPERTIES.length; i++) {
            previousTrust[i] = System.getProperty(TRUST_PROPERTIES[i]);
        }
        // OkHttp builds its trust from TrustManagerFactory.init(null), which reads these properties.
        System.setProperty(TRUST_PROPERTIES[0], trustStore.getAbsolutePath());
        System.setProperty(TRUST_PROPERTIES[1], "stand-in");
        System.setProperty(TRUST_PROPERTIES[2], "PKCS12");
        // HttpsURLConnection keeps the JVM default context once made, so it gets its factory directly.
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trustManagers.getTrustManagers(), null);
        previousSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        proxySocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptThread = new Thread(this::acceptLoop, "CloudHosts-proxy");
        acceptThread.setDaemon(true);
        acceptThread.start();
        previousSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new Selector());
    }

    /** Makes the JVM trust a new certificate for these host names (and 127.0.0.1) and reach them through the proxy. */
    public static CloudHosts install(String... hostNames) throws IOException, GeneralSecurityException {
        return new CloudHosts(hostNames);
    }

    /** TLS for a stand-in server: the certificate the JVM now trusts for the cloud host names. */
    public SSLContext serverContext() throws GeneralSecurityException {
        return certificate.serverContext(null);
    }

    /** Connections to hostName (any port) go to target. */
    public void route(String hostName, InetSocketAddress target) {
        routes.put(hostName.toLowerCase(Locale.ROOT), target);
    }

    @Override
    public void close() {
        ProxySelector.setDefault(previousSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousSocketFactory);
        for (int i = 0; i < TRUST_PROPERTIES.length; i++) {
            if (previousTrust[i] == null) {
                System.clearProperty(TRUST_PROPERTIES[i]);
            } else {
                System.setProperty(TRUST_PROPERTIES[i], previousTrust[i]);
            }
        }
        try {
            proxySocket.close();
        } catch (IOException ignored) {
            // Closing anyway.
        }
        trustStore.delete();
    }

    private final class Selector extends ProxySelector {
        @Override
        public List<Proxy> select(URI uri) {
            String host = uri.getHost();
            if (host != null && routes.containsKey(host.toLowerCase(Locale.ROOT))) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxySocket.getLocalSocketAddress()));
            }
            return previousSelector != null ? previousSelector.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            if (previousSelector != null && !proxySocket.getLocalSocketAddress().equals(address)) {
                previousSelector.connectFailed(uri, address, e);
            }
        }
    }

    private void acceptLoop() {
        while (!proxySocket.isClosed()) {
            try {
                Socket client = proxySocket.accept();
                Thread thread = new Thread(() -> tunnel(client), "CloudHosts-tunnel");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** "CONNECT host:port HTTP/1.1", headers, blank line; then bytes both ways until either side closes. */
    private void tunnel(Socket client) {
        try (Socket clientSocket = client) {
            InputStream in = clientSocket.getInputStream();
            OutputStream out = clientSocket.getOutputStream();
            String requestLine = readHead(in);
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            InetSocketAddress target = null;
            if (parts.length == 3 && "CONNECT".equals(parts[0]) && parts[1].lastIndexOf(':') > 0) {
                target = routes.get(parts[1].substring(0, parts[1].lastIndexOf(':')).toLowerCase(Locale.ROOT));
            }
            if (target == null) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket server = new Socket(target.getAddress(), target.getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread upstream = new Thread(() -> pump(in, server), "CloudHosts-upstream");
                upstream.setDaemon(true);
                upstream.start();
                pump(server.getInputStream(), clientSocket);
            }
        } catch (IOException ignored) {
            // The client or the server went away.
        }
    }

    /** The request line; the rest of the head is read and dropped. Null at end of stream. */
    private static String readHead(InputStream in) throws IOException {
        String requestLine = null;
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                String text = line.toString(StandardCharsets.US_ASCII.name()).trim();
                if (text.isEmpty()) {
                    return requestLine;
                }
                if (requestLine == null) {
                    requestLine = text;
                }
                line.reset();
            } else {
                line.write(b);
            }
        }
        return null;
    }

    /** Copies until end of stream, then half-closes the other side's output. */
    private static void pump(InputStream from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            int count;
            while ((count = from.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // Either side closed.
        }
    }
}
