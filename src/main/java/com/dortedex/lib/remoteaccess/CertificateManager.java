package com.dortedex.lib.remoteaccess;

import android.util.Base64;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.Constants;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages device certificates and the application certificate.
 * An instance of this class is needed, which usually is created by the host application
 * and provided via {@link RemoteAccessManager#registerCertificateManager(CertificateManager)}
 */
public class CertificateManager {

    /**
     * Password for the application certificate in the blob data.
     */
    public static final String BLOB_PASSWORD = "axis";

    private static final String PEM_CERT_BEGIN = "-----BEGIN CERTIFICATE-----\n";
    /**
     * The PEM body is wrapped at 64 characters per line. For example, 130 Base64 characters become
     * lines of 64, 64 and 2.
     */
    private static final int PEM_CHARS_PER_LINE = 64;
    private static final String PEM_CERT_END = "\n-----END CERTIFICATE-----";

    /**
     * Static, so the listener list is shared by every CertificateManager instance. An update
     * through any instance notifies all registered listeners.
     */
    private static List<CertificateUpdateListener> listeners
            = Collections.synchronizedList(new ArrayList<CertificateUpdateListener>());

    private PKCS12Helper pkcs12Helper;
    private Map<String, String> deviceFingerPrints;
    private KeyStore keyStore;

    /**
     * Create a CertificateManager instance that has no app certificate and therefore can't sign
     * any requests to external servers.
     */
    public CertificateManager() {
        // Without a helper, getBlobData and getPemData return null and hasAppCertificate returns
        // false.
        deviceFingerPrints = new HashMap<String, String>();
    }

    /**
     * Create a CertificateManager instance with an app certificate.
     * @param pkcs12Helper A PKCS12Helper instance that contains the app certificate and private key
     *                     needed to sign requests to external servers.
     * @param deviceFingerPrints A map of device certificate fingerprints, indexed by the
     *                           serial number of each device.
     */
    public CertificateManager(PKCS12Helper pkcs12Helper, Map<String, String> deviceFingerPrints) {
        this.pkcs12Helper = pkcs12Helper;
        this.deviceFingerPrints = deviceFingerPrints;
    }

    /**
     * Get the certificate fingerprint for a device.
     * @param deviceId Serial number of the device to get the fingerprint for
     * @return String containing the fingerprint of the device cert, or null if none is stored.
     */
    public String getDeviceFingerprint(String deviceId) {
        return deviceFingerPrints.get(deviceId);
    }

    /**
     * This method should be used to add a fingerprint for a device.
     * @param deviceId Serial number of the device that this fingerprint should be associated with
     * @param fingerPrint String with the fingerprint.
     */
    public void storeDeviceFingerprint(String deviceId, String fingerPrint) {
        deviceFingerPrints.put(deviceId, fingerPrint);
        notifyCertificateDataUpdated();
    }

    /**
     * Converts the application certificate to PEM, returns the PEM data Base64 Encoded.
     * @return String containing the Base64 encoded PEM data, or null if no certificate exists.
     */
    public String getPemDataBase64() {
        String b64Data = null;

        // Any exception is logged and the method returns null.
        try {
            b64Data = new String(
                    Base64.encode(convertCertToPem(pkcs12Helper), Base64.NO_WRAP),
                    "US-ASCII");
        } catch (Exception ex) {
            AxisLog.exception(ex);
        }

        return b64Data;
    }

    /**
     * Converts the application certificate to PEM.
     * @return byte[] containing the PEM data, or null if no certificate exists.
     */
    public byte[] getPemData() { return convertCertToPem(pkcs12Helper); }

    /**
     * Check if a PKCS#12 blob with a certificate has been handed over to the CertificateManager
     * @return boolean true if it exists
     */
    public boolean hasAppCertificate() throws AccWsException {
        // Requires both a helper and a certificate inside it. getCertificate may throw
        // AccWsException.
        return pkcs12Helper != null && pkcs12Helper.getCertificate() != null;
    }

    /**
     * Converts the certificate blob and device fingerprints to a JSON object.
     * @return String representation of the blob data, or null if no certificate exists.
     */
    public String getBlobData() {
        if (pkcs12Helper == null) {
            return null;
        }
        return blobDataToJson().toString();
    }

    void addCertificateUpdateListener(CertificateUpdateListener listener) {
        listeners.add(listener);
    }

    void removeCertificateUpdateListener(CertificateUpdateListener listener) {
        listeners.remove(listener);
    }

    PrivateKey getPrivateKey() throws AccWsException {
        return pkcs12Helper == null ? null : pkcs12Helper.getPrivateKey();
    }

    Certificate getAppCertificate() throws AccWsException {
        return pkcs12Helper == null ? null : pkcs12Helper.getCertificate();
    }

    void registerKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    KeyStore getKeyStore() {
        return keyStore;
    }

    private byte[] convertCertToPem(PKCS12Helper pkcs12Helper) {
        if (pkcs12Helper == null) {
            return null;
        }
        byte[] pem = null;
        try {
            pem = PEM_CERT_BEGIN.getBytes("US-ASCII");
            // NO_WRAP is used so that line breaks come only from the loop below.
            byte[] b64Cert = Base64.encode(pkcs12Helper.getCertificate().getEncoded(), Base64.NO_WRAP);
            byte[] newLine = Constants.NEW_LINE_BYTES;

            int nbrOfLines = 0;
            do {
                // Each pass appends one slice of up to 64 characters. A newline follows only when
                // more data remains, so the last line has none and PEM_CERT_END supplies it. For
                // 128 characters: 64 and newline, then the last 64.
                if ((nbrOfLines+1)*PEM_CHARS_PER_LINE < b64Cert.length) {
                    pem = addToArray(pem, b64Cert, nbrOfLines*PEM_CHARS_PER_LINE, PEM_CHARS_PER_LINE);
                    pem = addToArray(pem, newLine);
                } else {
                    pem = addToArray(pem, b64Cert, nbrOfLines*PEM_CHARS_PER_LINE,
                            b64Cert.length-(nbrOfLines*PEM_CHARS_PER_LINE));
                }
                nbrOfLines++;
            } while (nbrOfLines*PEM_CHARS_PER_LINE < b64Cert.length);

            pem = addToArray(pem, PEM_CERT_END.getBytes());
        } catch (Exception ex) {
            AxisLog.e("Exception: " + ex.getMessage());
            pem = null;
        }

        return pem;
    }

    /**
     * Returns a new array of the combined length; neither input is modified.
     */
    private byte[] addToArray(byte[] array, byte[] toAdd) {
        byte[] newArray = new byte[array.length + toAdd.length];
        System.arraycopy(array, 0, newArray, 0, array.length);
        System.arraycopy(toAdd, 0, newArray, array.length, toAdd.length);

        return newArray;
    }

    private byte[] addToArray(byte[] array, byte[] toAdd, int offset, int length) {
        byte[] newToAdd = new byte[length];
        System.arraycopy(toAdd, offset, newToAdd, 0, length);

        return addToArray(array, newToAdd);
    }

    private JSONObject blobDataToJson() {
        JSONObject jsonBlobData = new JSONObject();
        try {
            jsonBlobData.put("ApplicationCertificate", new String(Base64.encode(pkcs12Helper.getApplicationCertPKCS12(), Base64.NO_WRAP)));
            // The fingerprints become a nested object keyed by device serial number.
            jsonBlobData.put("DeviceCertificates", new JSONObject(deviceFingerPrints));
        } catch (JSONException e) {
            // JSONException is rethrown unchecked, so getBlobData does not have to declare it.
            throw new IllegalArgumentException("Unable to build JSON blob data - invalid JSON parameter(s)", e);
        }

        return jsonBlobData;
    }

    private void notifyCertificateDataUpdated() {
        // A synchronizedList needs its own lock held while iterating. Listeners run while this
        // lock is held.
        synchronized (listeners) {
            for (CertificateUpdateListener l : listeners) {
                l.onUpdated();
            }
        }
    }

    interface CertificateUpdateListener {
        void onUpdated();
    }
}
