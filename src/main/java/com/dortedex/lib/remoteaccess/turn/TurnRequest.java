/*
 * Holds one TURN request: the socket it travels on, the encoded request bytes and transaction id,
 * plus the nonce, realm and credentials used for authentication. The three-argument constructor
 * leaves nonce, realm and credentials null, and the setters let them be filled in once a server
 * reply supplies them. The arrays are stored and returned as given, with no copy made.
 */
package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials;

import java.net.Socket;

public class TurnRequest {
    private byte[] request;
    private byte[] transactionId;
    private byte[] nonce;
    private byte[] realm;
    private TurnCredentials credentials;
    private Socket socket;

    /**
     * Delegates to the three-argument constructor first so socket, request and transaction id are
     * set in one place.
     */
    public TurnRequest(Socket socket, byte[] request, byte[] transactionId, byte[] nonce, byte[] realm, TurnCredentials credentials) {
        this(socket, request, transactionId);
        this.nonce = nonce;
        this.realm = realm;
        this.credentials = credentials;
    }

    public TurnRequest(Socket socket, byte[] request, byte[] transactionId) {
        this.socket = socket;
        this.request = request;
        this.transactionId = transactionId;
    }

    public byte[] getRequest() {
        return request;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public byte[] getRealm() {
        return realm;
    }

    public TurnCredentials getCredentials() {
        return credentials;
    }

    public Socket getSocket() {
        return socket;
    }

    public byte[] getTransactionId() {
        return transactionId;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public void setRealm(byte[] realm) {
        this.realm = realm;
    }

    public void setCredentials(TurnCredentials credentials) {
        this.credentials = credentials;
    }
}
