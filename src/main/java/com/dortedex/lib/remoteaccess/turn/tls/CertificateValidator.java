/*
 * Checks a server certificate against a fingerprint stored for the device. The fingerprint is the
 * SHA-1 digest of the certificate's encoded form, rendered as text by
 * ByteUtils.byteArrayToHexString. A certificate passes only if that text equals the expected one
 * and its subject equals its issuer.
 */
package com.dortedex.lib.remoteaccess.turn.tls;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.security.ByteUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class CertificateValidator {
    public static boolean validateFingerprints(X509Certificate certificate, String deviceFingerprint) {
        // Stays null if the digest cannot be computed, so the equals check below fails rather than
        // throwing.
        String fingerprint = null;
        try {
            fingerprint = getFingerprint(certificate);
        } catch (CertificateException e) {
            AxisLog.e("Error with server certificate!");
            AxisLog.exception(e);
        } catch (NoSuchAlgorithmException e) {
            AxisLog.e("Error with server certificate algorithm!");
            AxisLog.exception(e);
        }

        // deviceFingerprint must be non-null, and the comparison is case-sensitive, so it has to
        // use the same letter case the hex conversion produces.
        return deviceFingerprint.equals(fingerprint) && certificate.getSubjectDN().equals(certificate.getIssuerDN());
    }

    public static String getFingerprint(X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // getEncoded returns the whole certificate, so any change to any field changes the
        // fingerprint.
        md.update(cert.getEncoded());

        return ByteUtils.byteArrayToHexString(md.digest());
    }
}
