// Stand-in for the cloud account's sign-in service: an OAuth 1.0a provider for one consumer (request_token, the authorize/login.php sign-in form, access_token) with test accounts, checking HMAC-SHA1 signatures and issuing tokens.
package com.dortedex.stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The sign-in runs: request_token (signed with the consumer only, names the callback) → the app
 * opens authorize?oauth_token=…, which redirects to login.php; a right username and password
 * there redirect to the callback with oauth_token and oauth_verifier → access_token (signed with
 * the request token, carries the verifier) gives the access token of that account. Requests signed
 * with an access token are then mapped to the account by {@link #authenticate(HttpExchange)}.
 */
public final class OAuthStandIn {

    static final String PATH = "/oauth/v1.0/";
    private static final Pattern HEADER_PARAMETER = Pattern.compile("([\\w.~-]+)=\"([^\"]*)\"");

    private final String consumerKey;
    private final String consumerSecret;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, RequestToken> requestTokens = new ConcurrentHashMap<>();
    private final Map<String, AccessToken> accessTokens = new ConcurrentHashMap<>();

    public OAuthStandIn(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public void addAccount(String username, String password) {
        passwords.put(username, password);
    }

    /**
     * The account whose access token signed this request (Authorization header, HMAC-SHA1 over the
     * request as received), or null when it is unsigned, wrongly signed or names another consumer
     * or an unknown token.
     */
    public String authenticate(HttpExchange exchange) {
        Map<String, String> oauth = authorization(exchange);
        String accessToken = oauth == null ? null : oauth.get("oauth_token");
        AccessToken token = accessToken == null ? null : accessTokens.get(accessToken);
        if (token == null || !signatureMatches(exchange, oauth, token.secret)) {
            return null;
        }
        return token.account;
    }

    /** Serves the paths under /oauth/v1.0/. */
    void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        switch (exchange.getRequestURI().getPath().substring(PATH.length())) {
            case "request_token":
                requestToken(exchange);
                return;
            case "authorize":
                String token = query(exchange).get("oauth_token");
                RequestToken pending = token == null ? null : requestTokens.get(token);
                if (pending == null || pending.verifier != null) {
                    page(exchange, 400, "<p>This sign-in link is not valid.</p>");
                    return;
                }
                exchange.getResponseHeaders().set("Location", ownUrl(exchange) + PATH + "login.php?oauth_token=" + encode(token));
                exchange.sendResponseHeaders(302, -1);
                return;
            case "login.php":
                if ("POST".equals(method)) {
                    login(exchange, form(exchange));
                } else {
                    loginForm(exchange, query(exchange).get("oauth_token"), "", null);
                }
                return;
            case "access_token":
                accessToken(exchange);
                return;
            default:
                page(exchange, 404, "<p>Not found.</p>");
        }
    }

    private void requestToken(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = authorization(exchange);
        String callback = oauth == null ? null : oauth.get("oauth_callback");
        if (oauth == null || oauth.get("oauth_token") != null && !oauth.get("oauth_token").isEmpty()
                || !signatureMatches(exchange, oauth, "")) {
            unauthorized(exchange);
            return;
        }
        if (callback == null) {
            sendForm(exchange, 400, "oauth_problem=parameter_absent&oauth_parameters_absent=oauth_callback");
            return;
        }
        String token = randomHex(16);
        String secret = randomHex(16);
        requestTokens.put(token, new RequestToken(secret, callback));
        sendForm(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        String token = form.get("oauth_token");
        RequestToken pending = token == null ? null : requestTokens.get(token);
        if (pending == null || pending.verifier != null) {
            page(exchange, 400, "<p>This sign-in link is not valid.</p>");
            return;
        }
        String username = form.get("username");
        String password = username == null ? null : passwords.get(username);
        if (password == null || !password.equals(form.get("password"))) {
            loginForm(exchange, token, username, "Wrong username or password.");
            return;
        }
        pending.account = username;
        pending.verifier = randomHex(8);
        String callback = pending.callback + (pending.callback.contains("?") ? "&" : "?")
                + "oauth_token=" + encode(token) + "&oauth_verifier=" + pending.verifier;
        exchange.getResponseHeaders().set("Location", callback);
        exchange.sendResponseHeaders(302, -1);
    }

    private void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = authorization(exchange);
        String token = oauth == null ? null : oauth.get("oauth_token");
        RequestToken pending = token == null ? null : requestTokens.get(token);
        if (pending == null || pending.verifier == null || !pending.verifier.equals(oauth.get("oauth_verifier"))
                || !signatureMatches(exchange, oauth, pending.secret)) {
            unauthorized(exchange);
            return;
        }
        requestTokens.remove(token);
        String accessToken = randomHex(16);
        String secret = randomHex(16);
        accessTokens.put(accessToken, new AccessToken(secret, pending.account));
        sendForm(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + secret);
    }

    private void loginForm(HttpExchange exchange, String token, String username, String error) throws IOException {
        RequestToken pending = token == null ? null : requestTokens.get(token);
        if (pending == null || pending.verifier != null) {
            page(exchange, 400, "<p>This sign-in link is not valid.</p>");
            return;
        }
        page(exchange, 200, (error == null ? "" : "<p class=\"error\">" + html(error) + "</p>\n")
                + "<form method=\"post\" action=\"" + PATH + "login.php\">\n"
                + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + html(token) + "\">\n"
                + "<label>Username <input type=\"text\" name=\"username\" value=\"" + html(username == null ? "" : username) + "\"></label>\n"
                + "<label>Password <input type=\"password\" name=\"password\"></label>\n"
                + "<button type=\"submit\">Sign in</button>\n"
                + "</form>");
    }

    /**
     * RFC 5849 3.4: the signature base string of the request as received (method, scheme and
     * host from the connection and Host header, path, query and oauth_* header parameters), keyed
     * with this consumer's secret and the token secret. The consumer key must be this consumer's.
     */
    private boolean signatureMatches(HttpExchange exchange, Map<String, String> oauth, String tokenSecret) {
        // oauth_timestamp and oauth_nonce only go into the signed text and are never checked, so a
        // request sent twice is accepted both times; an OAuth 1.0a provider must refuse a nonce,
        // timestamp and token combination it has already seen.
        String signature = oauth.get("oauth_signature");
        if (signature == null || !consumerKey.equals(oauth.get("oauth_consumer_key"))
                || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
            return false;
        }
        // Only the Authorization header and query parameters go into the base string, while OAuth
        // 1.0a signing also includes the parameters of a form-encoded request body, so a client
        // that signs a form-encoded POST with body parameters gets false here.
        List<String> parameters = new ArrayList<>();
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            if (!entry.getKey().equals("oauth_signature") && !entry.getKey().equals("realm")) {
                parameters.add(encode(entry.getKey()) + "=" + encode(entry.getValue()));
            }
        }
        for (Map.Entry<String, String> entry : query(exchange).entrySet()) {
            parameters.add(encode(entry.getKey()) + "=" + encode(entry.getValue()));
        }
        parameters.sort(null);
        String base = exchange.getRequestMethod().toUpperCase(Locale.ROOT) + "&"
                + encode(ownUrl(exchange) + exchange.getRequestURI().getRawPath()) + "&" + encode(String.join("&", parameters));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret))
                    .getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal(base.getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** The oauth_* parameters of an "OAuth k="v", …" Authorization header, decoded; null without one. */
    private static Map<String, String> authorization(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "OAuth ", 0, 6)) {
            return null;
        }
        Map<String, String> parameters = new HashMap<>();
        Matcher matcher = HEADER_PARAMETER.matcher(header.substring(6));
        while (matcher.find()) {
            parameters.put(decode(matcher.group(1)), decode(matcher.group(2)));
        }
        return parameters;
    }

    /** scheme://host[:port] as the client addressed this server, default port left out. */
    static String ownUrl(HttpExchange exchange) {
        boolean https = exchange instanceof HttpsExchange;
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort();
        }
        host = host.toLowerCase(Locale.ROOT);
        String defaultPort = https ? ":443" : ":80";
        if (host.endsWith(defaultPort)) {
            host = host.substring(0, host.length() - defaultPort.length());
        }
        return (https ? "https://" : "http://") + host;
    }

    static Map<String, String> query(HttpExchange exchange) {
        return parseForm(exchange.getRequestURI().getRawQuery());
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        return parseForm(new String(readBody(exchange), StandardCharsets.UTF_8));
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            values.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
        }
        return values;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 3986 percent-encoding of everything but the unreserved characters. */
    static String encode(String value) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xFF);
            if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '-' || c == '.' || c == '_' || c == '~') {
                encoded.append(c);
            } else {
                encoded.append(String.format("%%%02X", b & 0xFF));
            }
        }
        return encoded.toString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void unauthorized(HttpExchange exchange) throws IOException {
        sendForm(exchange, 401, "oauth_problem=signature_invalid");
    }

    private static void sendForm(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/x-www-form-urlencoded", body);
    }

    private static void page(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Sign in</title></head>\n<body>\n"
                + body + "\n</body></html>\n");
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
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

    private static final class RequestToken {
        final String secret;
        final String callback;
        /** Both set by a successful sign-in. */
        volatile String account;
        volatile String verifier;

        RequestToken(String secret, String callback) {
            this.secret = secret;
            this.callback = callback;
        }
    }

    private static final class AccessToken {
        final String secret;
        final String account;

        AccessToken(String secret, String account) {
            this.secret = secret;
            this.account = account;
        }
    }
}
