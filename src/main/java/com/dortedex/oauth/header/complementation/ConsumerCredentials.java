package com.dortedex.oauth.header.complementation;

/**
 * The OAuth consumer (client) key and its shared secret.
 */
public class ConsumerCredentials {
    private final String key;
    private final String secret;

    public ConsumerCredentials(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }
}
