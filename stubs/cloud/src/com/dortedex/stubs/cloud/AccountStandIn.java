// Stand-in for the cloud account services on loopback: the OAuth 1.0a sign-in (OAuthStandIn), the site repository REST API and the SOAP site service (SoapSiteService), one server sharing a site store per account.
package com.dortedex.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * Paths: /oauth/v1.0/{request_token,authorize,login.php,access_token} (the OAuth host, announced
 * by the ACC WS stand-in as {@link #getBaseUrl()}), GET /oauth1-ext/device-repository/v1/sites and
 * /sites/{id} (the code's gateway host) and POST /ws/acc/server_site.php (the code's SOAP host).
 * REST and SOAP requests must carry an Authorization header signed with an access token the
 * sign-in issued; the token names the account whose sites they see and change.
 *
 * A site is kept as the repository's detail JSON: id, name, version, videoSourceList (cameraSerialNumber,
 * videoSourceIndex, name, videoSourceAddress, httpPort, httpsPort, externalAddress, externalPort,
 * localAddress, localPort, hostName, deviceLinkList), nonCameraDeviceList and certificateList.
 */
public final class AccountStandIn implements Closeable {

    static final String REST_PATH = "/oauth1-ext/device-repository/v1/";
    static final String SOAP_PATH = "/ws/acc/server_site.php";
    private static final Pattern SITE_PATH = Pattern.compile("sites/(\\d+)");

    private final OAuthStandIn oauth;
    private final SoapSiteService soap = new SoapSiteService(this);
    private final Map<String, Map<Long, JsonObject>> accounts = new ConcurrentHashMap<>();
    private final AtomicLong siteIds = new AtomicLong(100);
    private HttpServer server;
    private ExecutorService executor;

    /** The consumer the app signs with (its consumer key and secret). */
    public AccountStandIn(String consumerKey, String consumerSecret) {
        oauth = new OAuthStandIn(consumerKey, consumerSecret);
    }

    /** Plain HTTP on an ephemeral loopback port. */
    public AccountStandIn start() throws IOException {
        return start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), null);
    }

    /** HTTPS with the given TLS (for the code's https hosts) on an ephemeral loopback port. */
    public AccountStandIn start(SSLContext tls) throws IOException {
        return start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), tls);
    }

    /** On the given address, over HTTPS when tls is given. */
    public AccountStandIn start(InetSocketAddress address, SSLContext tls) throws IOException {
        executor = CloudStandIn.daemonThreads("AccountStandIn");
        server = CloudStandIn.createServer(address, tls, executor);
        server.createContext(OAuthStandIn.PATH, guarded(oauth::handle));
        server.createContext(REST_PATH, guarded(this::rest));
        server.createContext(SOAP_PATH, guarded(soap::handle));
        server.start();
        return this;
    }

    public InetSocketAddress getAddress() {
        return server.getAddress();
    }

    /** scheme://127.0.0.1:port without a trailing slash: the OAuth host to announce in site resources. */
    public String getBaseUrl() {
        return (server instanceof HttpsServer ? "https" : "http") + "://"
                + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The sign-in service, whose authenticate(exchange) maps a signed request to its account. */
    public OAuthStandIn getOAuth() {
        return oauth;
    }

    /** A test account that can sign in with this username and password. */
    public void addAccount(String username, String password) {
        oauth.addAccount(username, password);
    }

    /**
     * Puts a site into the account as the repository keeps it (detail JSON without id and
     * version; missing lists are empty). Returns its new id; its version is 1.
     */
    public long addSite(String account, JsonObject detail) {
        JsonObject site = detail.deepCopy();
        for (String list : new String[] {"videoSourceList", "nonCameraDeviceList", "certificateList"}) {
            if (!site.has(list) || site.get(list).isJsonNull()) {
                site.add(list, new JsonArray());
            }
        }
        long id = siteIds.incrementAndGet();
        site.addProperty("id", id);
        site.addProperty("version", 1);
        Map<Long, JsonObject> sites = sites(account);
        synchronized (sites) {
            sites.put(id, site);
        }
        return id;
    }

    /** The site's detail JSON as the repository holds it now, or null when the account has no such site. */
    public JsonObject getSite(String account, long id) {
        Map<Long, JsonObject> sites = sites(account);
        synchronized (sites) {
            JsonObject site = sites.get(id);
            return site == null ? null : site.deepCopy();
        }
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    Map<Long, JsonObject> sites(String account) {
        return accounts.computeIfAbsent(account, key -> new LinkedHashMap<>());
    }

    /** GET sites: the account's sites as {"siteList": [{id, name, version}]}; GET sites/{id}: one site's detail. */
    private void rest(HttpExchange exchange) throws IOException {
        String account = oauth.authenticate(exchange);
        if (account == null) {
            sendJson(exchange, 401, error("Unauthorized"));
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 405, error("Method not allowed"));
            return;
        }
        String path = exchange.getRequestURI().getPath().substring(REST_PATH.length());
        Map<Long, JsonObject> sites = sites(account);
        JsonElement response = null;
        synchronized (sites) {
            Matcher sitePath = SITE_PATH.matcher(path);
            if (path.equals("sites")) {
                JsonArray siteList = new JsonArray();
                for (JsonObject site : sites.values()) {
                    JsonObject summary = new JsonObject();
                    summary.add("id", site.get("id"));
                    summary.add("name", site.get("name"));
                    summary.add("version", site.get("version"));
                    siteList.add(summary);
                }
                JsonObject collection = new JsonObject();
                collection.add("siteList", siteList);
                response = collection;
            } else if (sitePath.matches() && sites.containsKey(Long.parseLong(sitePath.group(1)))) {
                response = sites.get(Long.parseLong(sitePath.group(1))).deepCopy();
            }
        }
        if (response == null) {
            sendJson(exchange, 404, error("Not found"));
        } else {
            sendJson(exchange, 200, response);
        }
    }

    /** A new site of the account, version 1, with these cameras (video source JSON). Returns its id. */
    long addSite(String account, String name, List<JsonObject> videoSources) {
        JsonObject detail = new JsonObject();
        detail.addProperty("name", name);
        JsonArray list = new JsonArray();
        videoSources.forEach(list::add);
        detail.add("videoSourceList", list);
        return addSite(account, detail);
    }

    /** Removes the site at the given version. */
    void removeSite(String account, long id, int version) throws GeneralError {
        Map<Long, JsonObject> sites = sites(account);
        synchronized (sites) {
            current(sites, id, version);
            sites.remove(id);
        }
    }

    /**
     * Replaces name and cameras of the site at the given version and returns the next version.
     * A camera that stays (same serial number and video source index) keeps what the repository
     * knows beyond the app's fields (addresses the device reported, device links).
     */
    int replaceSite(String account, long id, int version, String name, List<JsonObject> videoSources) throws GeneralError {
        Map<Long, JsonObject> sites = sites(account);
        synchronized (sites) {
            JsonObject site = current(sites, id, version);
            JsonArray merged = new JsonArray();
            for (JsonObject camera : videoSources) {
                JsonObject kept = null;
                for (JsonElement old : site.getAsJsonArray("videoSourceList")) {
                    JsonObject oldCamera = old.getAsJsonObject();
                    if (camera.get("cameraSerialNumber").equals(oldCamera.get("cameraSerialNumber"))
                            && camera.get("videoSourceIndex").equals(oldCamera.get("videoSourceIndex"))) {
                        kept = oldCamera.deepCopy();
                    }
                }
                if (kept == null) {
                    merged.add(camera);
                } else {
                    // A manual address the app no longer sends is gone.
                    kept.remove("videoSourceAddress");
                    for (Map.Entry<String, JsonElement> field : camera.entrySet()) {
                        kept.add(field.getKey(), field.getValue());
                    }
                    merged.add(kept);
                }
            }
            site.addProperty("name", name);
            site.add("videoSourceList", merged);
            site.addProperty("version", version + 1);
            return version + 1;
        }
    }

    private static JsonObject current(Map<Long, JsonObject> sites, long id, int version) throws GeneralError {
        JsonObject site = sites.get(id);
        if (site == null) {
            throw new GeneralError("Site " + id + " does not exist");
        }
        int stored = site.get("version").getAsInt();
        if (stored != version) {
            throw new GeneralError("Site " + id + " is at version " + stored + ", not " + version);
        }
        return site;
    }

    /** What the site service refuses (its GeneralError fault): the site is gone, changed since the given version, or the request lacks a value. */
    static final class GeneralError extends Exception {
        GeneralError(String message) {
            super(message);
        }
    }

    private static HttpHandler guarded(HttpHandler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                sendJson(exchange, 500, error(String.valueOf(e)));
            } finally {
                exchange.close();
            }
        };
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        OAuthStandIn.send(exchange, status, "application/json", body.toString());
    }
}
