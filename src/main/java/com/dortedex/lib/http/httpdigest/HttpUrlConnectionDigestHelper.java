/*
 * Connects the digest helper to HttpURLConnection. It reads the status code and the
 * WWW-Authenticate values from a response, builds a session from the challenge, and writes the
 * matching Authorization header onto a connection using that connection's own method and URL.
 */
package com.dortedex.lib.http.httpdigest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class HttpUrlConnectionDigestHelper {

    public static boolean isResponseContainingChallenge(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if it has not been sent yet, and it can throw
        // IOException.
        return HttpDigestHelper.isResponseContainingChallenge(connection.getResponseCode(), getResponseHeaders(connection, HttpDigestHelper.HTTP_HEADER_WWW_AUTHENTICATE));
    }

    public static HttpDigestAuthenticationSession createAuthenticationSessionFromChallenge(HttpURLConnection connection) {
        Collection<String> wwwAuthenticateHeaders = getResponseHeaders(connection, HttpDigestHelper.HTTP_HEADER_WWW_AUTHENTICATE);
        String digestChallenge = HttpDigestHelper.findHttpDigestChallenge(wwwAuthenticateHeaders);
        // Null when there is no digest challenge, or when the challenge lacks a realm or nonce.
        return HttpDigestHelper.createAuthenticationSessionFromChallenge(digestChallenge);
    }

    public static String createAuthorizationRequestHeader(String userName, String password, HttpURLConnection requestConnection, HttpDigestAuthenticationSession authenticationSession) {
        // Takes the method and URL already set on the connection, so the method must be chosen
        // before this call.
        return HttpDigestHelper.createAuthorizationRequestHeader(userName, password, requestConnection.getRequestMethod(), requestConnection.getURL(), authenticationSession);
    }

    public static void addAuthorizationHeaderToRequest(HttpURLConnection connection, String userName, String password, HttpDigestAuthenticationSession authenticationSession) {
        String challengeResponse = createAuthorizationRequestHeader(userName, password, connection, authenticationSession);
        // HttpURLConnection rejects setRequestProperty once it is connected, so this must be
        // called on a connection that has not been opened yet.
        connection.setRequestProperty(HttpDigestHelper.HTTP_HEADER_AUTHORIZATION, challengeResponse);
    }

    private static List<String> getResponseHeaders(HttpURLConnection connection, String headerName) {
        // Look up the header name case-insensitively
        for(String key : connection.getHeaderFields().keySet()) {
            if(headerName.equalsIgnoreCase(key)) {
                return connection.getHeaderFields().get(key);
            }
        }
        // Returns an empty list rather than null, so callers see no challenge.
        return Collections.emptyList();
    }
}
