/*
 * Holds a version, an application certificate string and a map of device fingerprints. It is built
 * either directly or by parsing JSON text with ApplicationCertificate and DeviceCertificates keys.
 * The fingerprint map is handed out only as a read-only view, and equality and hashing cover all
 * three fields.
 */
package com.dortedex.lib.remoteaccess.accws.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Blob {

    private Long version;
    private String applicationCertificate;
    private Map<String, String> deviceFingerprints;

    /**
     * Used only by fromJsonCertificates, which fills the fields itself.
     */
    private Blob() {
    }

    public Blob(Long version, String applicationCertificate, Map<String, String> deviceFingerprints) {
        this.version = version;
        this.applicationCertificate = applicationCertificate;
        // Copies the caller's map, so later changes to that map don't alter this blob. A null map
        // makes the HashMap constructor throw NullPointerException.
        this.deviceFingerprints = new HashMap<>(deviceFingerprints);
    }

    public Long getVersion() {
        return version;
    }

    public String getApplicationCertificate() {
        return applicationCertificate;
    }

    public Map<String, String> getDeviceFingerprints() {
        // Callers can't modify the fingerprints through this view.
        return Collections.unmodifiableMap(deviceFingerprints);
    }

    public static Blob fromJsonCertificates(Long version, String blobCertificates) throws JSONException {
        Blob newBlob = new Blob();
        newBlob.version = version;

        // Empty or null input, or the literal text "null", gives a blob holding only the version,
        // with a null certificate and an empty map.
        if(TextUtils.isEmpty(blobCertificates) || "null".equals(blobCertificates)) {
            newBlob.applicationCertificate = null;
            newBlob.deviceFingerprints = Collections.emptyMap();
            return newBlob;
        }

        JSONObject jsonBlob = new JSONObject(blobCertificates);
        // getString and getJSONObject throw JSONException when their key is missing, so any other
        // input must contain both keys. For example,
        // {"ApplicationCertificate":"x","DeviceCertificates":{"d1":"f1"}} gives certificate "x"
        // and map {d1=f1}.
        newBlob.applicationCertificate = jsonBlob.getString("ApplicationCertificate");

        JSONObject jsonDeviceCerts = jsonBlob.getJSONObject("DeviceCertificates");
        // Gson turns the nested object into a String-to-String map. The anonymous TypeToken
        // subclass keeps the generic type available at runtime.
        newBlob.deviceFingerprints = new Gson().fromJson(jsonDeviceCerts.toString(),
            new TypeToken<Map<String, String>>(){}.getType());
        return newBlob;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Blob blob = (Blob) o;

        if (version != null ? !version.equals(blob.version) : blob.version != null)
            return false;
        if (applicationCertificate != null ? !applicationCertificate.equals(blob.applicationCertificate) : blob.applicationCertificate != null)
            return false;
        return deviceFingerprints != null ? deviceFingerprints.equals(blob.deviceFingerprints) : blob.deviceFingerprints == null;

    }

    @Override
    public int hashCode() {
        int result = version != null ? version.hashCode() : 0;
        result = 31 * result + (applicationCertificate != null ? applicationCertificate.hashCode() : 0);
        result = 31 * result + (deviceFingerprints != null ? deviceFingerprints.hashCode() : 0);
        return result;
    }
}
