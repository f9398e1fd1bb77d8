package com.dortedex.oauth.header.complementation;

/**
 * An OAuth token and its secret, e.g. the access token granted to the user.
 */
public class TokenCredentials {
    private final String token;
    private final String secret;

    public TokenCredentials(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
