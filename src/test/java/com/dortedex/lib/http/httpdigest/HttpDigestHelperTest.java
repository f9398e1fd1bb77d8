package com.dortedex.lib.http.httpdigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortedex.lib.http.retrofit.ApiServiceFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;

public class HttpDigestHelperTest {

    private static final String REALM = "AXIS_ACCC8E000000";
    private static final String NONCE = "dcd98b7102dd2f0e8b11d0f600bfb0c093==";
    private static final String CHALLENGE = "Digest realm=\"" + REALM + "\", nonce=\"" + NONCE + "\", algorithm=MD5, qop=\"auth\"";
    private static final Pattern DIRECTIVE = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    interface StatusApi {
        @GET("axis-cgi/status.cgi?format=json")
        Call<Map<String, String>> status();
    }

    private HttpServer camera;

    @Before
    public void startCamera() throws Exception {
        // Stand-in device on loopback: answers 401 with a digest challenge unless the request
        // carries a digest response made with root:pass.
        camera = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        camera.createContext("/", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            boolean ok = authorization != null && isValidDigest(exchange, authorization, "root", "pass");
            if (!ok) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + REALM + "\"");
                exchange.getResponseHeaders().add("WWW-Authenticate", CHALLENGE);
            }
            byte[] body = (ok ? "{\"status\":\"ok\"}" : "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 401, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        camera.start();
    }

    @After
    public void stopCamera() {
        camera.stop(0);
    }

    @Test
    public void buildsRfc2617ResponseFromChallenge() throws Exception {
        assertTrue(HttpDigestHelper.isResponseContainingChallenge(401, Arrays.asList("Basic realm=\"x\"", CHALLENGE)));
        assertFalse(HttpDigestHelper.isResponseContainingChallenge(200, Collections.singletonList(CHALLENGE)));
        assertNull(HttpDigestHelper.createAuthenticationSessionFromChallenge("Digest realm=\"x\""));

        HttpDigestAuthenticationSession session = HttpDigestHelper.createAuthenticationSessionFromChallenge(CHALLENGE);
        URL url = new URL("http://127.0.0.1/axis-cgi/param.cgi?action=list");
        String header = HttpDigestHelper.createAuthorizationRequestHeader("root", "pass", "GET", url, "0a4f113b", session);

        String uri = "/axis-cgi/param.cgi?action=list";
        assertEquals("Digest username=\"root\",realm=\"" + REALM + "\",nonce=\"" + NONCE + "\",uri=\"" + uri
                + "\",cnonce=\"0a4f113b\",nc=00000001,qop=auth,algorithm=MD5,response=\""
                + expectedResponse("root", "pass", "GET", uri, NONCE, "00000001", "0a4f113b") + "\"", header);

        session.incrementNonceCount();
        header = HttpDigestHelper.createAuthorizationRequestHeader("root", "pass", "GET", url, "0a4f113b", session);
        assertTrue(header.contains("nc=00000002,") && header.contains(
                expectedResponse("root", "pass", "GET", uri, NONCE, "00000002", "0a4f113b")));
    }

    @Test
    public void answersDeviceChallengeOverHttpUrlConnection() throws Exception {
        URL url = new URL("http://127.0.0.1:" + camera.getAddress().getPort() + "/axis-cgi/param.cgi?action=list");
        HttpURLConnection first = (HttpURLConnection) url.openConnection();
        assertTrue(HttpUrlConnectionDigestHelper.isResponseContainingChallenge(first));
        HttpDigestAuthenticationSession session = HttpUrlConnectionDigestHelper.createAuthenticationSessionFromChallenge(first);
        first.disconnect();

        HttpURLConnection second = (HttpURLConnection) url.openConnection();
        HttpUrlConnectionDigestHelper.addAuthorizationHeaderToRequest(second, "root", "pass", session);
        assertEquals(200, second.getResponseCode());
        assertFalse(HttpUrlConnectionDigestHelper.isResponseContainingChallenge(second));
        second.disconnect();
    }

    @Test
    public void retrofitServiceWithAuthAnswersDigestOnce() throws Exception {
        String baseUrl = "http://127.0.0.1:" + camera.getAddress().getPort() + "/";
        Response<Map<String, String>> response = ApiServiceFactory.createServiceWithAuth(
                StatusApi.class, baseUrl, "root", "pass", 5000, false).status().execute();
        assertEquals(200, response.code());
        assertEquals("ok", response.body().get("status"));

        // A rejected digest is not retried with the same scheme.
        assertEquals(401, ApiServiceFactory.createServiceWithAuth(
                StatusApi.class, baseUrl, "root", "wrong", 5000, false).status().execute().code());
        assertEquals(401, ApiServiceFactory.createService(StatusApi.class, baseUrl, 5000, false).status().execute().code());
    }

    private static boolean isValidDigest(HttpExchange exchange, String authorization, String user, String password) {
        if (!authorization.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> d = new HashMap<>();
        Matcher m = DIRECTIVE.matcher(authorization.substring("Digest ".length()));
        while (m.find()) {
            d.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String uri = exchange.getRequestURI().toString();
        return user.equals(d.get("username")) && REALM.equals(d.get("realm")) && NONCE.equals(d.get("nonce"))
                && uri.equals(d.get("uri")) && "auth".equals(d.get("qop"))
                && expectedResponse(user, password, exchange.getRequestMethod(), uri, NONCE, d.get("nc"), d.get("cnonce"))
                .equals(d.get("response"));
    }

    private static String expectedResponse(String user, String password, String method, String uri, String nonce,
                                           String nc, String cnonce) {
        String ha1 = md5(user + ":" + REALM + ":" + password);
        String ha2 = md5(method + ":" + uri);
        return md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
