package com.dortedex.acc.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.dortedex.acc.https.AccTrustManager;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;

import java.util.List;

/**
 * Class responsible for writing device public key to database.
 */
public class DevicePublicKeyDatabaseWriter {

    private final ContentResolver contentResolver;

    public DevicePublicKeyDatabaseWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Writes values to device public key table
     *
     * @param values contains values for serial number and public key
     * @return Uri of the inserted row
     */
    private Uri insert(ContentValues values) {
        return contentResolver.insert(Contract.DEVICE_PUBLIC_KEY.CONTENT_URI, values);
    }

    /**
     * Both fields are checked before any side effect. The certificate is added to the trust
     * manager before the database write, so it stays trusted even when insert returns null.
     */
    public Uri insert(Certificate certificate) {
        if (certificate.getSerialNumber() == null || certificate.getPublicKey() == null) {
            throw new IllegalArgumentException("Serial number & public key must be included!");
        }
        AccTrustManager.getInstance().addTrustedCertificate(certificate);
        return insert(contentValuesFromCertificate(certificate));
    }

    /**
     * Iterates through all given certificates and writes them
     *
     * @param certificates List of certificates to be inserted
     * @return Number of successful writes to database
     */
    public int insert(List<Certificate> certificates) {
        // An IllegalArgumentException for one certificate stops the loop. Earlier certificates
        // stay inserted and trusted. Only inserts that returned a Uri are counted.
        int successfulInserts = 0;
        for (Certificate certificate : certificates) {
            if(insert(certificate) != null) {
                successfulInserts++;
            }
        }
        return successfulInserts;
    }

    /**
     * Deletes values from public key table
     *
     * @param where WHERE-clause
     * @param selectionArgs the arguments for the WHERE-clause
     * @return Number of deleted rows
     */
    private int delete(String where, String[] selectionArgs) {
        return contentResolver.delete(Contract.DEVICE_PUBLIC_KEY.CONTENT_URI, where, selectionArgs);
    }

    /**
     * This removes table rows only and makes no call to AccTrustManager.
     */
    public int deleteAll() {
        return delete(null, null);
    }

    private static ContentValues contentValuesFromCertificate(Certificate certificate) {
        ContentValues values = new ContentValues();
        values.put("device_serial_number", certificate.getSerialNumber());
        values.put("public_key", certificate.getPublicKey());
        return values;
    }
}
