package com.dortedex.lib.remoteaccess.accws.data;

/**
 * OAuth token and token secret returned by the AccWS OAuth login.
 */
public class OAuthCredentials {

    private final String token;
    private final String secret;

    public OAuthCredentials(String token, String secret) {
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
