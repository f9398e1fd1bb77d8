/*
 * Looks up one device's stored public key through the content resolver and wraps it together with
 * the serial number in a Certificate. It returns null when the query yields no cursor or no row
 * matches that serial number.
 */
package com.dortedex.acc.database;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;

/**
 * Used to read device public key from database.
 */
public class DevicePublicKeyDatabaseReader {

    private final ContentResolver contentResolver;
    private static final String CERTIFICATE_FOR_DEVICE_SERIAL_NUMBER = "device_serial_number = ?";

    public DevicePublicKeyDatabaseReader(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Get public key for given device.
     */
    public Certificate getCertificateForDevice(String deviceSerialNumber) {
        try (Cursor cursor = contentResolver.query(Contract.DEVICE_PUBLIC_KEY.CONTENT_URI,
                null,
                CERTIFICATE_FOR_DEVICE_SERIAL_NUMBER,
                new String[]{deviceSerialNumber},
                null)) {
            // Only the first matching row is read; any further rows for the same serial number are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                String key = cursor.getString(cursor.getColumnIndex("public_key"));
                return new Certificate().serialNumber(deviceSerialNumber).publicKey(key);
            } else {
                return null;
            }
        }
    }
}
