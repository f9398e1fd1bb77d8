/*
 * Holds the username, password, realm and nonce for long-term credentials: RequestHelper derives
 * the signing key from username, password and realm, and puts the nonce into each signed request.
 */
package com.dortedex.lib.remoteaccess.turn;

/**
 * Data needed to generate long-term credentials for communication
 * with the server.
 *
 */
public class IntegrityData {
    private String username;
    private String password;
    private byte[] realm;
    private byte[] nonce;

    public IntegrityData(String username, String password, byte[] realm, byte[] nonce) {
        this.username = username;
        this.password = password;
        this.realm = realm;
        this.nonce = nonce;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public byte[] getRealm() {
        return realm;
    }

    public byte[] getNonce() {
        return nonce;
    }

}
