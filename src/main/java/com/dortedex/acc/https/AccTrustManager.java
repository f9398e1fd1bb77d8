/*
 * An X509 trust manager that accepts a server only when its leaf certificate's fingerprint is
 * among the strings registered through addTrustedCertificate and the certificate names itself as
 * issuer. The nested holder class creates one shared instance, which getInstance returns, so
 * registrations made anywhere apply to every later server check. The registration set is
 * synchronized so that it can be used from several threads.
 */
package com.dortedex.acc.https;

import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.turn.tls.CertificateValidator;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

public class AccTrustManager implements X509TrustManager {
    /**
     * Holds the getPublicKey value of each registered certificate. checkServerTrusted looks up the
     * computed fingerprint string here.
     */
    private final Set<String> trustedCerts = Collections.synchronizedSet(new HashSet<>());

    private AccTrustManager() {}

    public static AccTrustManager getInstance() {
        return AccTrustManagerSingleton.INSTANCE;
    }

    public void addTrustedCertificate(Certificate certificate) {
        trustedCerts.add(certificate.getPublicKey());
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Only the leaf certificate at index zero is inspected; the rest of the chain is ignored.
        X509Certificate certificate = chain[0];
        if (certificate == null) {
            throw new CertificateException("No certificate received.");
        }

        String certFingerprint;
        try {
            certFingerprint = CertificateValidator.getFingerprint(certificate);
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException("Error with server certificate algorithm: " + e.getMessage());
        }

        // Both conditions must hold. For example, a certificate with a registered fingerprint but
        // issued by a separate CA, so that the subject differs from the issuer, is still rejected.
        if (!trustedCerts.contains(certFingerprint) || !certificate.getSubjectDN().equals(certificate.getIssuerDN())) {
            throw new CertificateException("Server and device fingerprints don't match!");
        }
        AxisLog.d("Trust established");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    /**
     * Holder idiom: the JVM initializes this class, and so creates the instance, on the first
     * getInstance call.
     */
    private static final class AccTrustManagerSingleton {
        static AccTrustManager INSTANCE = new AccTrustManager();
    }
}
