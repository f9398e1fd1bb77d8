/*
 * Reads non-camera device records from the content provider and turns rows into NonCameraDevice
 * objects, either every stored row or the one for a given serial number. Both methods query the
 * same table with all columns, look each column up by name, and close the cursor through
 * try-with-resources, also on early returns.
 */
package com.dortedex.acc.database;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dortedex.acc.data.NonCameraDevice;

import java.util.ArrayList;
import java.util.List;

public class NonCameraDeviceDatabaseReader {
    
    private final ContentResolver contentResolver;
    
    public NonCameraDeviceDatabaseReader(final ContentResolver cr) {
        contentResolver = cr;
    }


    public List<NonCameraDevice> getAllNonCameraDevices() {
        List<NonCameraDevice> listOfAllNonCameraDevices = new ArrayList<NonCameraDevice>();
        // Passing null for projection, selection and sort order fetches every column of every row;
        // a null cursor yields an empty list rather than null.
        try (Cursor cursor = contentResolver.query(Contract.NON_CAMERA_DEVICE.CONTENT_URI, null, null, null, null)) {
            if (cursor == null) {
                return listOfAllNonCameraDevices;
            }
            NonCameraDevice ncd;   
            // A fresh cursor sits before the first row, so moveToNext visits each row once and the
            // loop simply does not run when the result is empty.
            while (cursor.moveToNext()) {
                String nonCameraDeviceSerialNumber = cursor.getString(cursor.
                        getColumnIndex("serial_number"));
                String nonCameraDeviceProductAddress = cursor.getString(cursor.
                        getColumnIndex("product_address"));
                int nonCameraDeviceProductHttpPort = cursor.getInt(cursor.
                        getColumnIndex("product_http_port"));
                int nonCameraDeviceProductHttpsPort = cursor.getInt(cursor.
                        getColumnIndex("product_https_port"));
                String nonCameraDeviceProductType = cursor.getString(cursor.
                        getColumnIndex("type"));
                String nonCameraDeviceProductName = cursor.getString(cursor.
                        getColumnIndex("name"));
                // Each row gets its own NonCameraDevice, so the list keeps the cursor's row order.
                ncd = new NonCameraDevice(nonCameraDeviceSerialNumber, nonCameraDeviceProductAddress,
                        nonCameraDeviceProductHttpPort, nonCameraDeviceProductHttpsPort,
                        nonCameraDeviceProductType, nonCameraDeviceProductName);
                listOfAllNonCameraDevices.add(ncd);
            }
        }
        return listOfAllNonCameraDevices;
    }

    /**
     * Returns null when the cursor is null or holds no row for the serial number; otherwise only
     * the first matching row is used.
     */
    public NonCameraDevice getNonCameraDevice(String serialNumber) {
        NonCameraDevice ncd;

        String queryString = "serial_number = ?";

        try (Cursor cursor = contentResolver.query(
                Contract.NON_CAMERA_DEVICE.CONTENT_URI,
                null,
                queryString,
                new String[] {serialNumber},
                null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String nonCameraDeviceProductAddress = cursor.getString(cursor.
                    getColumnIndex("product_address"));
            int nonCameraDeviceProductHttpPort = cursor.getInt(cursor.
                    getColumnIndex("product_http_port"));
            int nonCameraDeviceProductHttpsPort = cursor.getInt(cursor.
                    getColumnIndex("product_https_port"));
            String nonCameraDeviceProductType = cursor.getString(cursor
                    .getColumnIndex("type"));
            String nonCameraDeviceProductName = cursor.getString(cursor.
                    getColumnIndex("name"));
            // The serial number passed in is reused rather than read back from the row, since the
            // selection only returns rows whose serial_number equals it.
            ncd = new NonCameraDevice(serialNumber, nonCameraDeviceProductAddress,
                    nonCameraDeviceProductHttpPort, nonCameraDeviceProductHttpsPort,
                    nonCameraDeviceProductType, nonCameraDeviceProductName);
            return ncd;
        }
    }   
}
