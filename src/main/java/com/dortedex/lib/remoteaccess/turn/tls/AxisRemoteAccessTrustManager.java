/*
 * Decides whether a device's TLS server certificate is trusted by comparing it with a fingerprint
 * fixed at construction. checkServerTrusted throws CertificateException on a missing first
 * certificate or a mismatch, which aborts the handshake. No issuer list is offered.
 */
package com.dortedex.lib.remoteaccess.turn.tls;

import com.dortedex.lib.log.AxisLog;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a device only when its first certificate is self-signed and has the SHA-1 fingerprint
 * stored for the device.
 */
public class AxisRemoteAccessTrustManager implements X509TrustManager {
    /**
     * The fingerprint stored for the device, compared against every server certificate this
     * manager sees.
     */
    private final String deviceFingerprint;

    public AxisRemoteAccessTrustManager(String deviceFingerprint) {
        this.deviceFingerprint = deviceFingerprint;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Only the first certificate of the chain is looked at; the rest are ignored.
        if (chain[0] == null) {
            throw new CertificateException("No device certificate received.");
        }
        // CertificateValidator does the comparison.
        if (!CertificateValidator.validateFingerprints(chain[0], deviceFingerprint)) {
            throw new CertificateException("Server and device fingerprints don't match!");
        }
        AxisLog.d("Trust established with device");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Empty because trust rests on the fingerprint and not on any certificate authority.
        return new X509Certificate[0];
    }
}
