/*
 * An OkHttp authenticator that answers a challenge with Basic or Digest credentials for one fixed
 * user name and password. authenticate compares the scheme named in the response's
 * WWW-Authenticate header with the scheme of the Authorization header already on the failed
 * request. If they match, those credentials were rejected, and it returns null to stop retrying.
 * Otherwise it returns a copy of the request carrying a Basic header from OkHttp's Credentials or
 * a Digest header built by HttpDigestHelper.
 */
package com.dortedex.lib.http.httpdigest;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * An {@link Authenticator} that handles Basic and Digest based authentication.
 */
public class OkHttpDigestAuthenticator implements Authenticator {
    private static final String AUTHENTICATION_HEADER = "WWW-Authenticate";
    private static final String BASIC_AUTHENTICATION_HEADER = "Authorization";
    private static final String HTTP_HEADER_BASIC = "Basic";
    private static final String HTTP_HEADER_DIGEST = "Digest";
    /**
     * This order decides which prefix is tried first, and these exact strings are what
     * getAuthenticationMethod returns.
     */
    private static final String[] AUTHENTICATION_METHODS = new String[] {HTTP_HEADER_BASIC, HTTP_HEADER_DIGEST};
    private final String password;
    private final String username;

    public OkHttpDigestAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        Request              request                    = response.request();
        // The scheme sent on the previous attempt, or null on the first attempt, when the request
        // carries no Authorization header.
        String               previousAuthenticationMethod = getAuthenticationMethod(request.headers());
        // Headers.get returns one value, so only one WWW-Authenticate entry is examined even when
        // the server offers several.
        String               authenticationHeader       = response.headers().get(AUTHENTICATION_HEADER);
        if(authenticationHeader == null) {
            return null;
        }
        // Null when the header names neither Basic nor Digest; returning null tells OkHttp to give
        // up.
        String authenticationMethod = getAuthenticationMethod(authenticationHeader);
        if(authenticationMethod == null) {
            return null;
        }
        // Same scheme again after sending it means the credentials were refused; retrying would
        // loop, so null ends it.
        if(authenticationMethod.equalsIgnoreCase(previousAuthenticationMethod)) {
            // This means that the authentication has failed.
            return null;
        }
        if(authenticationMethod.equalsIgnoreCase(HTTP_HEADER_BASIC)) {
            String credential = Credentials.basic(username, password);
            return response.request().newBuilder().header(BASIC_AUTHENTICATION_HEADER, credential).build();
        } else if(authenticationMethod.equalsIgnoreCase(HTTP_HEADER_DIGEST)) {
            HttpDigestAuthenticationSession session              =
                HttpDigestHelper.createAuthenticationSessionFromChallenge(authenticationHeader);
            String                          requestAuthHeader =
                HttpDigestHelper.createAuthorizationRequestHeader(username, password, request.method(),
                                                                  new URL(request.url().toString()), session);

            return response.request().newBuilder().header(HttpDigestHelper.HTTP_HEADER_AUTHORIZATION,
                                                          requestAuthHeader).build();
        } else {
            // getAuthenticationMethod returns only Basic, Digest or null, and the null case has
            // already returned above.
            throw new RuntimeException("This code should not be reachable.");
        }
    }

    private String getAuthenticationMethod(Headers headers) {
        // OkHttp header lookup ignores case, so this also finds the lowercase authorization header
        // set on Digest retries.
        String authenticationHeader = headers.get(BASIC_AUTHENTICATION_HEADER);
        return getAuthenticationMethod(authenticationHeader);
    }

    private String getAuthenticationMethod(String authenticationHeader) {
        for(String authenticationMethod : AUTHENTICATION_METHODS) {
            // A prefix test that ignores case, so "digest realm=x" yields "Digest"; a null header
            // never matches.
            if(startsWith(authenticationHeader, authenticationMethod)) {
                return authenticationMethod;
            }
        }
        return null;
    }

    private boolean startsWith(String complete, String part) {
        return (complete != null) &&
               complete.toLowerCase(Locale.US).startsWith(part.toLowerCase(Locale.US));
    }
}
