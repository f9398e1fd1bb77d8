// Stand-in for the TV viewer app on a TV set: announces itself over mDNS (_axis-companion-tv._tcp) and serves GET /cameralist and POST /configure over plain HTTP on 127.0.0.1:1999, keeping the configuration it receives.
package com.dortedex.stubs.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.ServiceInfoImpl;

/**
 * The app reaches the TV on port 1999 (fixed in its code) at the address mDNS resolves. The TV lists
 * the serial numbers of the cameras it sees on its network and stores the configuration (viewer
 * account and devices, JSON) it is sent; {@link #getConfiguration()} reads it back.
 */
public final class TvAppStandIn implements AutoCloseable {
    public static final int PORT = 1999;
    public static final String SERVICE_TYPE = "_axis-companion-tv._tcp.local.";

    private final String name;
    private final List<String> visibleCameras;
    private HttpServer server;
    private JmDNS jmdns;
    private String configuration;

    /** @param visibleCameras serial numbers the TV reports in /cameralist, as the TV spells them */
    public TvAppStandIn(String name, String... visibleCameras) {
        this.name = name;
        this.visibleCameras = Arrays.asList(visibleCameras);
    }

    public TvAppStandIn start() throws IOException {
        InetAddress loopback = InetAddress.getByName(StandInCamera.LOOPBACK);
        server = HttpServer.create(new InetSocketAddress(loopback, PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        jmdns = JmDNS.create(loopback, "tv-stand-in");
        ServiceInfo service = ServiceInfo.create(SERVICE_TYPE, name, PORT, "TV viewer");
        jmdns.registerService(service);
        // Answers queries only once announced (a few seconds after registering).
        if (!((ServiceInfoImpl) service).waitForAnnounced(15_000)) {
            throw new IOException("mDNS service not announced");
        }
        return this;
    }

    /** The last body POSTed to /configure, or null. */
    public synchronized String getConfiguration() {
        return configuration;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int status = 200;
        String reply = "";
        if ("GET".equals(method) && "/cameralist".equals(path)) {
            StringBuilder json = new StringBuilder("[");
            for (String serial : visibleCameras) {
                json.append(json.length() > 1 ? "," : "").append('"').append(serial).append('"');
            }
            reply = json.append(']').toString();
        } else if ("POST".equals(method) && "/configure".equals(path)) {
            String body = new String(StandInCamera.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                configuration = body;
            }
        } else {
            status = 404;
            reply = "Not found";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    @Override
    public void close() throws IOException {
        if (jmdns != null) {
            jmdns.unregisterAllServices();
            jmdns.close();
            jmdns = null;
        }
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
