/*
 * Builds the client side of HTTP Digest authentication using MD5 and qop=auth. A caller first
 * checks a 401 response for a WWW-Authenticate value that begins with "digest". It then turns that
 * challenge into a session holding realm, nonce and an optional algorithm, and finally builds an
 * Authorization header from the user name, password, method, URL and that session. The header's
 * response value is MD5 of HA1:nonce:nc:cnonce:qop:HA2, where HA1 hashes user:realm:password and
 * HA2 hashes method:uri, all written as lowercase hex.
 */
package com.dortedex.lib.http.httpdigest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class HttpDigestHelper {
    /**
     * Both header names are lowercase; the callers shown compare or look them up without regard to
     * case.
     */
    public static final String HTTP_HEADER_WWW_AUTHENTICATE = "www-authenticate";
    public static final String HTTP_HEADER_AUTHORIZATION = "authorization";
    /**
     * Compared without regard to case, and its length is also used to cut the scheme off before
     * the directives are parsed.
     */
    private static final String WWW_AUTHENTICATE_CHALLENGE_START = "digest";
    private static final String AUTHORIZE_HEADER_START = "Digest ";
    private static final String DIGEST_DIRECTIVE_REALM = "realm";
    private static final String DIGEST_DIRECTIVE_ALGORITHM = "algorithm";
    private static final String DIGEST_DIRECTIVE_NONCE = "nonce";
    private static final String DIGEST_DIRECTIVE_QOP = "qop";
    private static final String DIGEST_DIRECTIVE_USERNAME = "username";
    private static final String DIGEST_DIRECTIVE_URI = "uri";
    private static final String DIGEST_DIRECTIVE_CNONCE = "cnonce";
    private static final String DIGEST_DIRECTIVE_NC = "nc";
    private static final String DIGEST_DIRECTIVE_RESPONSE = "response";
    /**
     * Eight random bytes per client nonce, which gives 16 hex characters.
     */
    private static final int CLIENT_NONCE_LENGTH = 8;
    private static final Random clientNonceRandom = new SecureRandom();

    /**
     * True only for status 401 together with at least one Digest challenge; any other status
     * returns before the headers are read.
     */
    public static boolean isResponseContainingChallenge(int httpResponseStatus, Collection<String> wwwAuthenticateHeaderValues) {
        if(httpResponseStatus != HttpURLConnection.HTTP_UNAUTHORIZED) {
            return false;
        }
        return findHttpDigestChallenge(wwwAuthenticateHeaderValues) != null;
    }

    public static String findHttpDigestChallenge(Collection<String> wwwAuthenticateHeaderValues) {
        // Returns the first value that starts with "digest" in any case, or null if none does; for
        // [Basic realm="a", Digest realm="b"] it returns the second.
        for(String header : wwwAuthenticateHeaderValues) {
            if(isWwwAuthenticateHeaderHttpDigestChallenge(header)) {
                return header;
            }
        }
        return null;
    }

    /**
     * Returns null when the challenge is null, too short, or lacks a realm or nonce; a missing
     * algorithm is allowed and stays null.
     */
    public static HttpDigestAuthenticationSession createAuthenticationSessionFromChallenge(String httpDigestChallenge) {
        Map<String, String> directives = parseChallenge(httpDigestChallenge);
        String realm = directives.get(DIGEST_DIRECTIVE_REALM);
        String algorithm = directives.get(DIGEST_DIRECTIVE_ALGORITHM);
        String nonce = directives.get(DIGEST_DIRECTIVE_NONCE);

        if(realm == null || nonce == null) {
            return null;
        }
        return new HttpDigestAuthenticationSession(realm, algorithm, nonce);
    }

    /**
     * Draws a fresh random client nonce; the overload below takes an explicit one, so a fixed
     * nonce gives repeatable output.
     */
    public static String createAuthorizationRequestHeader(String userName, String password, String requestMethod, URL requestUrl, HttpDigestAuthenticationSession authenticationSession) {
        return createAuthorizationRequestHeader(userName, password, requestMethod, requestUrl, createRandomNonce(), authenticationSession);
    }

    public static String createAuthorizationRequestHeader(String userName, String password, String requestMethod, URL requestUrl, String clientNonce, HttpDigestAuthenticationSession authenticationSession) {
        String realm = authenticationSession.getRealm();
        String nonce = authenticationSession.getNonce();
        String qop = "auth";
        // The nonce count is written as eight lowercase hex digits, so 1 becomes 00000001 and 255
        // becomes 000000ff.
        String nonceCountString = formatNonceCount(authenticationSession.getNonceCount());
        String requestUri = requestUrl.getFile();

        String response = createResponse(userName, password, realm, requestMethod, requestUri,nonce, clientNonce, nonceCountString, qop);

        StringBuilder result = new StringBuilder();

        // Produces Digest
        // username="u",realm="r",nonce="n",uri="/p",cnonce="c",nc=00000001,qop=auth,response="h",
        // with algorithm=X placed before response only when the session has one; nc, qop and
        // algorithm stay unquoted.
        result.append(AUTHORIZE_HEADER_START);

        result.append(DIGEST_DIRECTIVE_USERNAME + "=" + quote(userName) + ",");
        result.append(DIGEST_DIRECTIVE_REALM + "=" + quote(realm) + ",");
        result.append(DIGEST_DIRECTIVE_NONCE + "=" + quote(nonce) + ",");
        result.append(DIGEST_DIRECTIVE_URI + "=" + quote(requestUri) + ",");
        result.append(DIGEST_DIRECTIVE_CNONCE + "=" + quote(clientNonce) + ",");
        result.append(DIGEST_DIRECTIVE_NC + "=" + nonceCountString + ",");
        result.append(DIGEST_DIRECTIVE_QOP + "=" + qop + ",");
        if(authenticationSession.getAlgorithm() != null) {
            result.append(DIGEST_DIRECTIVE_ALGORITHM + "=" + authenticationSession.getAlgorithm() + ",");
        }
        result.append(DIGEST_DIRECTIVE_RESPONSE + "=" + quote(response));
        return result.toString();
    }

    private static Map<String, String> parseChallenge(String wwwAuthenticateHeader) {
        // Null input, or input shorter than the prefix, gives an empty map, so the caller's
        // lookups return null and no session is made.
        if(wwwAuthenticateHeader == null || wwwAuthenticateHeader.length() < WWW_AUTHENTICATE_CHALLENGE_START.length()) {
            return Collections.emptyMap();
        }

        Map<String, String> result = new HashMap<>();

        // Remove start and split the rest.
        String[] directives = wwwAuthenticateHeader.substring(WWW_AUTHENTICATE_CHALLENGE_START.length()).split(",");

        for(String s : directives) {
            // A limit of 2 splits only at the first equals sign, so a value that contains = keeps
            // the rest; parts with no = are dropped.
            String[] directiveParts = s.split("=", 2);
            if(directiveParts.length == 2) {
                String key = trimAndUnquote(directiveParts[0]);
                String value = trimAndUnquote(directiveParts[1]);
                // Keys are lowercased so that REALM and realm both match the constants; values
                // keep their case.
                result.put(key.toLowerCase(Locale.US), value);
            }
        }
        return result;
    }

    private static boolean isWwwAuthenticateHeaderHttpDigestChallenge(String wwwAuthenticateHeader) {
        if(wwwAuthenticateHeader.length() < WWW_AUTHENTICATE_CHALLENGE_START.length()) {
            return false;
        }

        String challengeStart = wwwAuthenticateHeader.substring(0, WWW_AUTHENTICATE_CHALLENGE_START.length());
        return challengeStart.equalsIgnoreCase(WWW_AUTHENTICATE_CHALLENGE_START);
    }


    private static String createResponse(String userName, String password, String realm, String requestMethod, String requestUri, String nonce, String clientNonce, String ncValue, String qop) {
        // One MessageDigest serves all three hashes, because hash resets it before each use.
        MessageDigest digest = createMd5MessageDigest();

        String hashedA1 = createHashedA1(userName, realm, password, digest);
        String hashedA2 = createHashedA2(requestMethod, requestUri, digest);

        // The nested join gives HA1:nonce:nc:cnonce:qop:HA2, e.g. h1:abc:00000001:xyz:auth:h2,
        // which is then hashed once more.
        return hash(joinWithColon(hashedA1, joinWithColon(nonce, ncValue, clientNonce, qop), hashedA2), digest);
    }

    private static String createHashedA1(String userName, String realm, String password, MessageDigest digest) {
        return hash(joinWithColon(userName, realm, password), digest);
    }

    private static String createHashedA2(String requestMethod, String requestUri, MessageDigest digest) {
        return hash(joinWithColon(requestMethod, requestUri), digest);
    }

    private static MessageDigest createMd5MessageDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen; it is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }


    private static String hash(String str, MessageDigest digest) {
        // The reset clears any leftover input, so each hash covers only its own string.
        digest.reset();
        digest.update(str.getBytes());
        return encodeHexString(digest.digest());
    }

    private static String encodeHexString(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xF0 drops the sign-extended bits, so the byte 0xA5 gives the digits a
            // and 5; every byte, zero included, yields exactly two lowercase digits.
            result.append(Integer.toHexString((b & 0xF0) >> 4));
            result.append(Integer.toHexString(b & 0xF));
        }
        return result.toString();
    }

    private static String joinWithColon(String... strings) {
        StringBuilder result = new StringBuilder();
        for(String s : strings) {
            if(result.length() != 0) {
                result.append(":");
            }
            result.append(s);
        }
        return result.toString();
    }

    private static String formatNonceCount(int nonceCount) {
        return String.format("%08x", nonceCount);
    }

    private static String quote(String str) {
        return "\"" + str + "\"";
    }

    private static String trimAndUnquote(String str) {
        String result = str.trim();
        // Strips one pair of surrounding quotes after trimming, so  "abc"  becomes abc; a lone "
        // is kept because at least two characters are required.
        if (result.length() >= 2 && result.charAt(0) == '"' && result.charAt(result.length() - 1) == '"') {
            result=result.substring(1, result.length() - 1);
        }
        return result;
    }

    /**
     * Synchronized so that concurrent callers use the single shared SecureRandom one at a time.
     */
    private synchronized static String createRandomNonce() {
        byte[] bytes = new byte[CLIENT_NONCE_LENGTH];
        clientNonceRandom.nextBytes(bytes);
        return encodeHexString(bytes);
    }
}
