/*
 * X509TrustManager for the configuration TLS handshake that works out the fingerprint of the
 * device's certificate and passes it to a listener.
 */
package com.dortedex.lib.remoteaccess.acap.setup;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.turn.tls.CertificateValidator;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class ConfigureRemoteAccessTrustManager implements X509TrustManager {

    private FingerprintListener fingerprintListener;

    ConfigureRemoteAccessTrustManager(FingerprintListener fingerprintListener) {
        this.fingerprintListener = fingerprintListener;
    }

    @Override
    public void checkClientTrusted(java.security.cert.X509Certificate[] x509Certificates, String s) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(java.security.cert.X509Certificate[] x509Certificates, String s) throws CertificateException {
        // Only the first certificate of the chain is used; a null there throws, which fails the
        // handshake.
        if(x509Certificates[0] == null) {
            throw new CertificateException("Device fingerprint was null!");
        }
        try {
            // If computing the fingerprint throws NoSuchAlgorithmException, the error is logged
            // and the listener is not called.
            fingerprintListener.onFingerprintReceived(CertificateValidator.getFingerprint(x509Certificates[0]));
        } catch (NoSuchAlgorithmException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }


    /**
     * Receives the fingerprint string computed by CertificateValidator each time
     * checkServerTrusted succeeds in computing one.
     */
    interface FingerprintListener {
        void onFingerprintReceived(String fingerprint);
    }
}
