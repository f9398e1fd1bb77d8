package com.dortedex.lib.remoteaccess.turn.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AxisRemoteAccessTrustManagerTest {

    /**
     * device-certs.pem: device-a and device-b are self-signed, device-c is issued by device-a.
     */
    @Test
    public void trustsOnlyTheSelfSignedCertificateWithThePinnedFingerprint() throws Exception {
        X509Certificate[] certs;
        try (InputStream in = getClass().getResourceAsStream("device-certs.pem")) {
            certs = CertificateFactory.getInstance("X.509").generateCertificates(in).toArray(new X509Certificate[0]);
        }
        assertEquals(3, certs.length);
        X509Certificate deviceA = certs[0];
        X509Certificate deviceB = certs[1];
        X509Certificate issuedByA = certs[2];

        AxisRemoteAccessTrustManager pinnedToA = new AxisRemoteAccessTrustManager(CertificateValidator.getFingerprint(deviceA));
        pinnedToA.checkServerTrusted(new X509Certificate[]{deviceA}, "ECDHE_ECDSA");
        assertRefused(pinnedToA, deviceB);

        // The fingerprint matches, but a certificate not issued by itself is not a device certificate.
        assertRefused(new AxisRemoteAccessTrustManager(CertificateValidator.getFingerprint(issuedByA)), issuedByA);
    }

    private static void assertRefused(AxisRemoteAccessTrustManager trustManager, X509Certificate cert) {
        try {
            trustManager.checkServerTrusted(new X509Certificate[]{cert}, "ECDHE_ECDSA");
            fail("trusted " + cert.getSubjectX500Principal());
        } catch (CertificateException expected) {
        }
    }
}
