package com.dortedex.acc.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.tunnel.TunnelCamerasCache;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NonCameraDeviceDatabaseWriter {

    private final ContentResolver contentResolver;

    private AtomicInteger tokenCounter = new AtomicInteger(0);

    private static class NonCameraDeviceAsyncQueryHandler extends AsyncQueryHandler{

        private NonCameraDeviceAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }
    }

    public NonCameraDeviceDatabaseWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    private Uri insert(ContentValues values) {
        // A key present with a null value is rejected the same way as a missing key.
        if (values.get("serial_number") == null) {
            throw new IllegalArgumentException("Serial number must be included!");
        }

        // Keep cache up-to-date to always reflect 1-to-1 database
        TunnelCamerasCache.getInstance().updateNonCameraDeviceAddress(
            values.getAsString("serial_number"),
            values.getAsString("product_address"));

        // The cache is changed before the insert, so it is updated even when the provider returns
        // null or throws.
        return contentResolver.insert(
                Contract.NON_CAMERA_DEVICE.CONTENT_URI,
                values);
    }

    /**
     * Inserts non-camera device synchronously to database
     * @param device Non-camera device to be inserted
     * @return Uri of the inserted row, or null if nothing was inserted
     */
    public Uri insert(NonCameraDevice device) {
        return insert(contentValuesFromDevice(device));
    }

    /**
     * Inserts non-camera devices to database
     *
     * @param list List of non-camera devices to be inserted
     * @return number of successful inserts
     */
    public int insert(List<NonCameraDevice> list) {
        // Only inserts that returned a Uri are counted. An IllegalArgumentException for one device
        // stops the loop, and earlier devices stay inserted.
        int successfulInserts = 0;
        for (NonCameraDevice device : list) {
            if (insert(device) != null) {
                successfulInserts++;
            }
        }
        return successfulInserts;
    }

    /**
     * Matches on serial_number and returns the row count. A result of 0 means no row matched, and
     * nothing is inserted instead. Unlike insert, this does not touch TunnelCamerasCache.
     */
    public int update(final ContentValues values) {
        if (values.get("serial_number") == null) {
            throw new IllegalArgumentException("Serial number must be included!");
        }
        String where= "serial_number = ?";
        String[] selectionArgs = new String[]{values.getAsString("serial_number")};
        return contentResolver.update(Contract.NON_CAMERA_DEVICE.CONTENT_URI,
                values,
                where,
                selectionArgs);
    }

    /**
     * @param nonCameraDeviceSerialNumber Serial number of the device to update
     * @param columnName Name of the column which is updated
     * @param value Value used to update the column
     * @return number of updated rows
     */
    public int update(String nonCameraDeviceSerialNumber, final String columnName, final String value) {
        ContentValues values = new ContentValues();
        // If columnName is "serial_number", the next put replaces this value, and the new value
        // becomes the match key.
        values.put("serial_number", nonCameraDeviceSerialNumber);
        values.put(columnName, value);
        return update(values);
    }

    /**
     * Synchronous update to NonCameraDevice database
     *
     * @param device NonCameraDevice to be updated to database
     * @return number of updated rows
     */
    public int update(NonCameraDevice device) {
        // Writes all six columns, so every stored field is overwritten from the device.
        ContentValues values = contentValuesFromDevice(device);
        return update(values);
    }

    /**
     * A null where clause and null args delete every row.
     */
    public int delete(String where, String[] selectionArgs) {
        return contentResolver.delete(
                Contract.NON_CAMERA_DEVICE.CONTENT_URI,
                where,
                selectionArgs);
    }

    public int delete(final String nonCameraDeviceSerialNumber) {
        String where = "serial_number = ?";
        String[] selectionArgs = {nonCameraDeviceSerialNumber};
        return delete(where, selectionArgs);
    }

    public int deleteAll() {
        return delete(null, null);
    }

    public int deleteAllAsync() {
        int token = tokenCounter.incrementAndGet();
        // A new handler is created per call, and the delete's completion is not observed.
        NonCameraDeviceAsyncQueryHandler queryHandler = new NonCameraDeviceAsyncQueryHandler(contentResolver);
        queryHandler.startDelete(token,
                null,
                Contract.NON_CAMERA_DEVICE.CONTENT_URI,
                null,
                null);
        return token;
    }

    private static ContentValues contentValuesFromDevice(NonCameraDevice device) {
        ContentValues values = new ContentValues();
        values.put("serial_number", device.getSerialNumber());
        values.put("name", device.getName());
        values.put("type", device.getType());
        values.put("product_address", device.getProductAddress());
        values.put("product_http_port", device.getHttpPort());
        values.put("product_https_port", device.getHttpsPort());
        return values;
    }
}
