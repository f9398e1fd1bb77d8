package com.dortedex.lib.http.httpdigest;

/**
 * What a server's digest challenge set up: realm, algorithm (null when the challenge named none)
 * and nonce, and how many requests have used that nonce. The count starts at 1 for the first
 * request; callers raise it after each use.
 */
public class HttpDigestAuthenticationSession {

    private final String realm;
    private final String algorithm;
    private final String nonce;
    private int nonceCount = 1;

    public HttpDigestAuthenticationSession(String realm, String algorithm, String nonce) {
        this.realm = realm;
        this.algorithm = algorithm;
        this.nonce = nonce;
    }

    public String getRealm() {
        return realm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getNonce() {
        return nonce;
    }

    public synchronized int getNonceCount() {
        return nonceCount;
    }

    public synchronized void incrementNonceCount() {
        nonceCount++;
    }
}
