/*
 * Checks that AuhorizationHeaderHelper builds an OAuth 1.0 Authorization header with the expected
 * parameters and a fresh timestamp. It then recomputes the HMAC-SHA1 signature on its own from the
 * parsed parameters and both secrets, and compares the result with the header's signature.
 */
package com.dortedex.oauth.header.complementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuhorizationHeaderHelperTest {

    @Test
    public void signsAuthorizationHeaderWithHmacSha1PerRfc5849() throws Exception {
        String url = "https://gateway.api.company.example/oauth1-ext/device-repository/v1/sites";
        Map<String, String> headers = new AuhorizationHeaderHelper().createSignedRequestHeader("get", url,
                new ConsumerCredentials("consumer-key", "consumer_secret"), new TokenCredentials("access.token", "token~secret"));

        String header = headers.get("Authorization");
        assertTrue(header, header.startsWith("OAuth "));
        Map<String, String> params = new TreeMap<>();
        // Each key="value" pair is read and percent-decoded, and the TreeMap keeps the pairs
        // sorted by name, the order the base string needs.
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (m.find()) {
            params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        assertEquals("consumer-key", params.get("oauth_consumer_key"));
        assertEquals("access.token", params.get("oauth_token"));
        assertEquals("HMAC-SHA1", params.get("oauth_signature_method"));
        assertEquals("1.0", params.get("oauth_version"));
        // The timestamp is in seconds and must fall within the last minute, so the header was
        // built during this test.
        long age = System.currentTimeMillis() / 1000 - Long.parseLong(params.get("oauth_timestamp"));
        assertTrue(age >= 0 && age < 60);

        // Signature base string and key as RFC 5849 3.4.1 and 3.4.2 define them.
        String signature = params.remove("oauth_signature");
        // oauth_signature was taken out first because a signature never covers itself; the rest
        // are joined as name=value pairs with &, each part encoded again.
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            normalized.append(normalized.length() == 0 ? "" : "&").append(enc(p.getKey())).append('=').append(enc(p.getValue()));
        }
        // The helper was called with "get", so this expects it to upper-case the method; the URL
        // has no query, so only header parameters enter the base string.
        String base = "GET&" + enc(url) + "&" + enc(normalized.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((enc("consumer_secret") + "&" + enc("token~secret")).getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.US_ASCII))), signature);
    }

    private static String enc(String value) throws Exception {
        // URLEncoder does form encoding, and these replacements turn it into strict
        // percent-encoding: "a b*~" becomes "a+b*%7E" and then "a%20b%2A~".
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
