// Stand-in for the ACC WS cloud on loopback: the /1.0/ REST calls of the remote-access and notification libraries (site resources, salt, certificate, blob, u3a users, OAuth login, TURN credentials, notification registrations), with state per account, plus its TURN relay.
package com.dortedex.stubs.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

public final class CloudStandIn implements Closeable {

    /** PKCS#12 password of the app certificates this cloud issues (the client opens them with it). */
    public static final String APP_CERTIFICATE_PASSWORD = "axis";

    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    private static final Pattern SUBSCRIPTION_PATH = Pattern.compile("/1\\.0/Notifications/subscriptions/([^/]+)(?:/([^/]+))?");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, UnilUser> unilUsers = new ConcurrentHashMap<>();
    private final Set<String> issuedSalts = ConcurrentHashMap.newKeySet();
    private final AtomicInteger unilIds = new AtomicInteger(1000);
    private final AtomicInteger certificates = new AtomicInteger();
    private final TurnRelay relay = new TurnRelay();
    private HttpServer server;
    private ExecutorService executor;
    private String oauthUrl;
    private volatile OAuthStandIn signIn;

    /** Starts the REST server (plain HTTP) and the relay, each on an ephemeral loopback port. */
    public CloudStandIn start() throws IOException {
        return start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), null);
    }

    /**
     * Starts the REST server on the given address, over HTTPS when tls is given (for the code's
     * own https hosts, pointed at loopback by a hosts file), and the relay on an ephemeral
     * loopback port.
     */
    public CloudStandIn start(InetSocketAddress address, SSLContext tls) throws IOException {
        relay.start();
        executor = daemonThreads("CloudStandIn");
        server = createServer(address, tls, executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** An HTTP server on the address, HTTPS when tls is given, handling requests on the executor. */
    static HttpServer createServer(InetSocketAddress address, SSLContext tls, ExecutorService executor) throws IOException {
        HttpServer server;
        if (tls != null) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.setExecutor(executor);
        return server;
    }

    /** A pool of daemon threads with the given name. */
    static ExecutorService daemonThreads(String name) {
        return Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /** http://127.0.0.1:port (https with TLS), without a trailing slash: the AccWS host the libraries are given. */
    public String getBaseUrl() {
        return scheme() + "://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private String scheme() {
        return server instanceof HttpsServer ? "https" : "http";
    }

    /** The OAuth host announced in site resources; this cloud's own URL unless set. */
    public void setOAuthUrl(String oauthUrl) {
        this.oauthUrl = oauthUrl;
    }

    /**
     * From now on a request's account is the one whose access token signed it, as the sign-in
     * service checks it (so ACC WS and the site repository share accounts); a request it does not
     * accept is unauthorized.
     */
    public void setSignIn(OAuthStandIn signIn) {
        this.signIn = signIn;
    }

    public TurnRelay getRelay() {
        return relay;
    }

    /**
     * Makes a device known to the cloud: where the relay reaches its signal channel, and the key
     * its signatures (u3a DeviceSignature) are checked with.
     */
    public void addDevice(String serialNumber, InetSocketAddress signalChannel, PublicKey devicePublicKey) {
        devices.put(serialNumber, new Device(signalChannel, devicePublicKey));
    }

    /** Application instances (consumer token to application type) registered by the account. */
    public Map<String, String> getApplicationInstances(String accountToken) {
        return Collections.unmodifiableMap(account(accountToken).applicationInstances);
    }

    /** Door-station event subscriptions of the account, as "senderId/eventType". */
    public Set<String> getSubscriptions(String accountToken) {
        return Collections.unmodifiableSet(account(accountToken).subscriptions);
    }

    /** The key a door-station notifier signs its registration with, derived from a salt this cloud issued. */
    public static String notificationKeyHash(String salt, String senderId, String secret) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((salt + senderId + secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
        relay.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        } catch (RuntimeException | GeneralSecurityException e) {
            send(exchange, 400, null);
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String method, String path) throws IOException, GeneralSecurityException {
        switch (method + " " + path) {
            case "GET /1.0/Session/GetSiteResources":
                // This cloud's own URL, under the host name the client used.
                String host = exchange.getRequestHeaders().getFirst("Host");
                String ownUrl = host != null ? scheme() + "://" + host : getBaseUrl();
                JsonObject resources = new JsonObject();
                resources.addProperty("Accws", ownUrl);
                resources.addProperty("Oauth", oauthUrl != null ? oauthUrl : ownUrl);
                send(exchange, 200, resources);
                return;
            case "GET /1.0/Session/GetSalt":
                String salt = randomHex(16);
                issuedSalts.add(salt);
                JsonObject saltResponse = new JsonObject();
                saltResponse.addProperty("Salt", salt);
                send(exchange, 200, saltResponse);
                return;
            case "GET /1.0/Notifications/url":
                JsonObject url = new JsonObject();
                url.addProperty("NSUrl", getBaseUrl() + "/ns");
                send(exchange, 200, url);
                return;
            default:
                break;
        }

        Account account = authorizedAccount(exchange);
        if (account == null) {
            send(exchange, 401, null);
            return;
        }
        switch (method + " " + path) {
            case "GET /1.0/Client/CreateCertificate":
                createCertificate(exchange, account);
                return;
            case "POST /1.0/Client/SaveBlob":
                saveBlob(exchange, account, readJson(exchange));
                return;
            case "GET /1.0/Client/GetBlob":
                getBlob(exchange, account);
                return;
            case "PUT /1.0/unil/u3a":
                addUnilUser(exchange, account, readJson(exchange));
                return;
            case "POST /1.0/Session/OAuth/Login":
                oauthLogin(exchange, readJson(exchange));
                return;
            case "POST /1.0/Client/GetDeviceSignalChannel":
                getDeviceSignalChannel(exchange, account, readJson(exchange));
                return;
            case "PUT /1.0/Notifications/application-instances":
                JsonObject instance = readJson(exchange);
                account.applicationInstances.put(instance.get("ConsumerToken").getAsString(),
                        instance.get("ApplicationType").getAsString());
                send(exchange, 200, null);
                return;
            case "PUT /1.0/Notifications/devices":
                registerNotificationDevice(exchange, account, readJson(exchange));
                return;
            case "PUT /1.0/Notifications/subscriptions":
                JsonObject subscription = readJson(exchange);
                String senderId = subscription.get("SenderId").getAsString();
                String eventType = subscription.get("EventType").getAsString();
                Set<String> registered = account.notificationDevices.get(senderId);
                if (registered == null || !registered.contains(eventType)) {
                    send(exchange, 400, null);
                    return;
                }
                account.subscriptions.add(senderId + "/" + eventType);
                send(exchange, 200, null);
                return;
            default:
                break;
        }
        Matcher subscriptionPath = SUBSCRIPTION_PATH.matcher(path);
        if ("DELETE".equals(method) && subscriptionPath.matches()) {
            String prefix = subscriptionPath.group(1) + "/";
            String eventType = subscriptionPath.group(2);
            boolean removed = account.subscriptions.removeIf(entry -> eventType == null
                    ? entry.startsWith(prefix) : entry.equals(prefix + eventType));
            send(exchange, removed ? 200 : 404, null);
            return;
        }
        send(exchange, 404, null);
    }

    private void createCertificate(HttpExchange exchange, Account account) throws IOException, GeneralSecurityException {
        SelfSignedCertificate certificate = SelfSignedCertificate.create(
                "app-" + certificates.incrementAndGet(), "Stand-in cloud");
        account.certificates.add(certificate.getCertificate().getPublicKey());
        byte[] pkcs12 = certificate.toPkcs12("app", APP_CERTIFICATE_PASSWORD.toCharArray());
        JsonObject response = new JsonObject();
        response.addProperty("Certificate", Base64.getEncoder().encodeToString(pkcs12));
        send(exchange, 200, response);
    }

    /**
     * A save names the blob date it was based on; it is taken only when that is the date stored
     * (any date while none is stored), and the stored blob then gets a new, later date.
     */
    private void saveBlob(HttpExchange exchange, Account account, JsonObject request) throws IOException {
        long basedOn = request.get("Date").getAsLong();
        JsonObject response = new JsonObject();
        synchronized (account) {
            if (account.blobDate != null && account.blobDate != basedOn) {
                response.addProperty("Date", account.blobDate);
                response.addProperty("Status", 0);
            } else {
                long date = Math.max(System.currentTimeMillis(), account.blobDate == null ? 0 : account.blobDate + 1);
                account.blobDate = date;
                account.blob = request.get("Blob").getAsString();
                response.addProperty("Date", date);
                response.addProperty("Status", 1);
            }
        }
        send(exchange, 200, response);
    }

    private void getBlob(HttpExchange exchange, Account account) throws IOException {
        JsonObject response = new JsonObject();
        synchronized (account) {
            response.add("Date", account.blobDate == null ? JsonNull.INSTANCE : new JsonPrimitive(account.blobDate));
            response.add("Blob", account.blob == null ? JsonNull.INSTANCE : new JsonPrimitive(account.blob));
        }
        send(exchange, 200, response);
    }

    /**
     * Adds the device's unil user: the app proves its certificate (Client-Signature) and the
     * device proves the password and salt (DeviceSignature, checked with the device's key).
     */
    private void addUnilUser(HttpExchange exchange, Account account, JsonObject request) throws IOException, GeneralSecurityException {
        String serial = request.get("SerialNumber").getAsString();
        String salt = request.get("Salt").getAsString();
        String password = request.get("Password").getAsString();
        if (!hasValidClientSignature(exchange, account, serial, request.get("ClientPublicKey").getAsString())) {
            send(exchange, 401, null);
            return;
        }
        Device device = devices.get(serial);
        if (device == null) {
            send(exchange, 400, null);
            return;
        }
        Signature deviceSignature = Signature.getInstance("SHA256withRSA");
        deviceSignature.initVerify(device.publicKey);
        deviceSignature.update(("Password=" + password + "&Salt=" + salt).getBytes(StandardCharsets.UTF_8));
        if (!deviceSignature.verify(Base64.getDecoder().decode(request.get("DeviceSignature").getAsString()))) {
            send(exchange, 400, null);
            return;
        }
        int id = unilIds.incrementAndGet();
        String username = "u3a-" + serial.toLowerCase() + "-" + id;
        unilUsers.put(username, new UnilUser(serial, password));
        JsonObject response = new JsonObject();
        response.addProperty("Status", 1);
        response.addProperty("Username", username);
        response.addProperty("UnilId", id);
        send(exchange, 200, response);
    }

    /** OAuth credentials for a unil user, given its password. */
    private void oauthLogin(HttpExchange exchange, JsonObject request) throws IOException {
        UnilUser user = unilUsers.get(request.get("Username").getAsString());
        if (user == null || !user.password.equals(request.get("Password").getAsString())) {
            send(exchange, 401, null);
            return;
        }
        JsonObject response = new JsonObject();
        response.addProperty("Token", randomHex(16));
        response.addProperty("Secret", randomHex(16));
        send(exchange, 200, response);
    }

    /**
     * TURN credentials for one device: a fresh relay user, the relay's address and the device's
     * signal channel. The app must sign the serial number with a certificate this account was issued.
     */
    private void getDeviceSignalChannel(HttpExchange exchange, Account account, JsonObject request) throws IOException, GeneralSecurityException {
        String serial = request.get("SerialNumber").getAsString();
        if (!hasValidClientSignature(exchange, account, serial, request.get("ClientPublicKey").getAsString())) {
            send(exchange, 401, null);
            return;
        }
        Device device = devices.get(serial);
        if (device == null) {
            send(exchange, 404, null);
            return;
        }
        String username = "turn-" + randomHex(8);
        String password = randomHex(16);
        relay.addUser(username, password);
        JsonObject response = new JsonObject();
        response.addProperty("Username", username);
        response.addProperty("Password", password);
        response.addProperty("SignalServerAddress", relay.getHost());
        response.addProperty("SignalServerPort", relay.getPort());
        response.addProperty("DeviceSignalChannelAddress", device.signalChannel.getAddress().getHostAddress());
        response.addProperty("DeviceSignalChannelport", device.signalChannel.getPort());
        send(exchange, 200, response);
    }

    /**
     * Registers a door-station notifier for one event type. Its DeviceSignature is the
     * HMAC-SHA1 of "SenderId=..&Secret=..&EventType=.." keyed with the notifier's key hash,
     * which must derive from a salt this cloud issued.
     */
    private void registerNotificationDevice(HttpExchange exchange, Account account, JsonObject request) throws IOException, GeneralSecurityException {
        String senderId = request.get("SenderId").getAsString();
        String secret = request.get("Secret").getAsString();
        String eventType = request.get("EventType").getAsString();
        JsonElement signatureElement = request.get("DeviceSignature");
        byte[] signature = signatureElement == null || signatureElement.isJsonNull()
                ? new byte[0] : Base64.getDecoder().decode(signatureElement.getAsString());
        byte[] data = ("SenderId=" + senderId + "&Secret=" + secret + "&EventType=" + eventType).getBytes(StandardCharsets.UTF_8);
        for (String salt : issuedSalts) {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(hexToBytes(notificationKeyHash(salt, senderId, secret)), "HmacSHA1"));
            if (MessageDigest.isEqual(mac.doFinal(data), signature)) {
                account.notificationDevices.computeIfAbsent(senderId, key -> ConcurrentHashMap.newKeySet()).add(eventType);
                send(exchange, 200, null);
                return;
            }
        }
        send(exchange, 400, null);
    }

    /**
     * Client-Signature is SHA512withRSA over the serial number and the PEM that ClientPublicKey
     * carries in Base64; the certificate must be one issued to this account.
     */
    private boolean hasValidClientSignature(HttpExchange exchange, Account account, String serial, String clientPublicKey)
            throws GeneralSecurityException {
        String clientSignature = exchange.getRequestHeaders().getFirst("Client-Signature");
        if (clientSignature == null) {
            return false;
        }
        byte[] pem = Base64.getDecoder().decode(clientPublicKey);
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem));
        if (!account.certificates.contains(certificate.getPublicKey())) {
            return false;
        }
        Signature signature = Signature.getInstance("SHA512withRSA");
        signature.initVerify(certificate.getPublicKey());
        signature.update(serial.getBytes(StandardCharsets.US_ASCII));
        signature.update(pem);
        return signature.verify(Base64.getDecoder().decode(clientSignature));
    }

    /**
     * The account is the OAuth token of the Authorization header (oauth_token="..."), or the
     * whole header value when it carries none (the signing account with a sign-in service set).
     * No header, no account.
     */
    private Account authorizedAccount(HttpExchange exchange) {
        if (signIn != null) {
            String account = signIn.authenticate(exchange);
            return account == null ? null : account(account);
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || authorization.isEmpty()) {
            return null;
        }
        Matcher token = OAUTH_TOKEN.matcher(authorization);
        return account(token.find() ? token.group(1) : authorization);
    }

    private Account account(String token) {
        return accounts.computeIfAbsent(token, key -> new Account());
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** No body: 2xx replies are empty, error replies carry {"Message": reason}. */
    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        if (body == null && status < 300) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        if (body == null) {
            JsonObject error = new JsonObject();
            error.addProperty("Message", status == 401 ? "Unauthorized" : status == 404 ? "Not found" : "Bad request");
            body = error;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static final class Account {
        Long blobDate;
        String blob;
        final Set<PublicKey> certificates = ConcurrentHashMap.newKeySet();
        final Map<String, String> applicationInstances = new ConcurrentHashMap<>();
        final Map<String, Set<String>> notificationDevices = new ConcurrentHashMap<>();
        final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
    }

    private static final class Device {
        final InetSocketAddress signalChannel;
        final PublicKey publicKey;

        Device(InetSocketAddress signalChannel, PublicKey publicKey) {
            this.signalChannel = signalChannel;
            this.publicKey = publicKey;
        }
    }

    private static final class UnilUser {
        final String serial;
        final String password;

        UnilUser(String serial, String password) {
            this.serial = serial;
            this.password = password;
        }
    }
}
