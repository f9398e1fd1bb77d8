/*
 * Wraps an already connected plain socket in a client-mode TLS socket, presenting the client keys
 * held in the certificate manager's key store and checking the peer with the trust manager given
 * at construction. Any setup or I/O failure closes the new socket and is rethrown as a
 * StunException. A cancellation seen after the socket is created closes it and raises
 * CancelException instead.
 */
package com.dortedex.lib.remoteaccess;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.ice4j.StunException;

/**
 * This class takes care of the TLS handshake with the device.
 */

public class SocketTlsEnabler {
    /**
     * Held as a one-element array because SSLContext.init takes an array of trust managers.
     */
    private TrustManager[] trustManager;
    /**
     * One SecureRandom shared by every instance and passed to each SSLContext.
     */
    private static SecureRandom secureRandom = new SecureRandom();


    public SocketTlsEnabler(TrustManager trustManager) {
        this.trustManager = new TrustManager[]{trustManager};
    }

    public Socket enableTlsOnSocket(Socket socket, TaskCancellation cancellationToken) throws StunException, CancelException {

        // Get stored key store
        CertificateManager cm = RemoteAccessManager.getCertificateManager();
        KeyStore keyStore = cm.getKeyStore();

        Socket tlsSocket = null;
        try {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The fixed password must unlock the key entries in the stored key store, or init
            // throws UnrecoverableKeyException, which ends up as a StunException.
            keyManagerFactory.init(keyStore, "axis".toCharArray());

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManager, secureRandom);

            // The host is null and the port is taken from the connected socket; autoClose true
            // means closing tlsSocket also closes the underlying socket.
            tlsSocket = sslContext.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
            tlsSocket.setKeepAlive(true);

            // Cancellation is checked only once, after the TLS socket is built; CancelException is
            // not in the catch list below, so it reaches the caller directly.
            if (cancellationToken.isCancelled()) {
                AxisLog.d("cancelled");
                closeQuietly(tlsSocket);
                throw new CancelException();
            }

        } catch (IOException | NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException | KeyManagementException e) {
            AxisLog.exceptionWithStackTrace(e);
            // tlsSocket is still null when the failure happened before createSocket returned;
            // closeQuietly then does nothing.
            closeQuietly(tlsSocket);
            throw new StunException(e);
        }
        return tlsSocket;
    }

    private static void closeQuietly(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
    }
}
