package com.dortedex.acc.sitesync;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The host's part of HttpURLConnection for requests to the app's own local proxy (http://localhost).
 * On a phone HttpURLConnection sends no Accept header unless the app sets one; the JVM's adds a
 * default Accept to every request, which the local proxy would read as a one-way POST. The app
 * sets none on these requests, so this hop (the JVM's HTTP proxy for localhost) takes the Accept
 * header out and passes everything else on unchanged.
 */
final class PhoneHttp implements Closeable {
    private final ServerSocket hop = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final ProxySelector previous = ProxySelector.getDefault();

    PhoneHttp() throws IOException {
        Thread accept = new Thread(() -> {
            while (!hop.isClosed()) {
                try {
                    Socket client = hop.accept();
                    new Thread(() -> forward(client), "PhoneHttp-hop").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "PhoneHttp-accept");
        accept.setDaemon(true);
        accept.start();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "http".equals(uri.getScheme()) && "localhost".equals(uri.getHost())
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, hop.getLocalSocketAddress()))
                        : previous.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                previous.connectFailed(uri, address, e);
            }
        });
    }

    @Override
    public void close() throws IOException {
        ProxySelector.setDefault(previous);
        hop.close();
    }

    /** "GET http://localhost:port/path HTTP/1.1" and its header lines become the request to localhost:port as a phone sends it. */
    private static void forward(Socket client) {
        try (Socket phone = client) {
            InputStream in = phone.getInputStream();
            String[] requestLine = line(in).split(" ");
            URI target = URI.create(requestLine[1]);
            StringBuilder head = new StringBuilder(requestLine[0]).append(' ').append(target.getRawPath())
                    .append(target.getRawQuery() == null ? "" : "?" + target.getRawQuery()).append(' ').append(requestLine[2]).append("\r\n");
            for (String header; !(header = line(in)).isEmpty(); ) {
                if (!header.toLowerCase(Locale.ROOT).startsWith("accept:")) {
                    head.append(header).append("\r\n");
                }
            }
            try (Socket proxy = new Socket()) {
                proxy.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), target.getPort()));
                proxy.getOutputStream().write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                Thread upstream = new Thread(() -> pipe(in, proxy), "PhoneHttp-upstream");
                upstream.setDaemon(true);
                upstream.start();
                pipe(proxy.getInputStream(), phone);
            }
        } catch (IOException | RuntimeException e) {
            // Either side went away.
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) {
                throw new IOException("end of request head");
            }
            line.write(b);
        }
        return line.toString("ISO-8859-1").trim();
    }

    private static void pipe(InputStream from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int count; (count = from.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // Either side closed.
        }
    }
}
