/*
 * Writes video source link rows through a ContentResolver: single and batch inserts built from
 * ContentValues or DeviceLink objects, targeted and full deletes, and a background delete-all.
 * DeviceLink objects are converted by contentValuesFromDeviceLink and then pass the same
 * required-key check as raw ContentValues before reaching the provider.
 */
package com.dortedex.acc.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoSourceLinkDatabaseWriter {
    private final ContentResolver contentResolver;
    /**
     * Supplies increasing tokens to deleteAllAsync; incrementAndGet makes the first token 1.
     */
    private AtomicInteger tokenCounter = new AtomicInteger(0);

    public VideoSourceLinkDatabaseWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public Uri insert(ContentValues contentValues) {
        // Only info may be absent. A key put with a null value counts as missing, so a DeviceLink
        // with a null serial number is rejected here.
        if (contentValues.get("camera_serial_number") != null &&
            contentValues.get("video_source_index") != null &&
            contentValues.get("non_camera_device_serial_number") != null &&
            contentValues.get("type") != null) {
            return this.contentResolver.insert(Contract.VIDEO_SOURCE_LINK.CONTENT_URI, contentValues);
        } else {
            throw new IllegalArgumentException("Camera serial number, video source index, non-camera device serial number and type must be included");
        }
    }

    public Uri insert(DeviceLink deviceLink) {
        final ContentValues contentValues = contentValuesFromDeviceLink(deviceLink);
        return this.insert(contentValues);
    }

    /**
     * Inserts one link at a time and counts those whose insert returned a URI. If a link fails the
     * key check, the exception stops the loop, and links inserted before it stay in the table.
     */
    public int insert(List<DeviceLink> deviceLinks) {
        int affectedRowCount = 0;
        for (DeviceLink deviceLink: deviceLinks) {
            Uri uri = this.insert(deviceLink);
            if (uri != null) {
                affectedRowCount++;
            }
        }
        return affectedRowCount;
    }

    public int delete(String cameraSerialNumber) {
        String where = "camera_serial_number = ?";
        String[] selectionArgs = new String[] { cameraSerialNumber };
        return this.contentResolver.delete(Contract.VIDEO_SOURCE_LINK.CONTENT_URI, where, selectionArgs);
    }

    /**
     * Matches on camera serial number, index and non-camera serial number only, so links of any
     * type between the same two devices are removed. The index is passed as its decimal string, so
     * 2 becomes "2".
     */
    public int delete(DeviceLink deviceLink) {
        String where = "camera_serial_number = ?" +
            " AND video_source_index = ?" +
            " AND non_camera_device_serial_number = ?";
        String[] selectionArgs = new String[] {
            deviceLink.getVideoSourceSerialNumber(),
            String.valueOf(deviceLink.getVideoSourceIndex()),
            deviceLink.getNonCameraDeviceSerialNumber()
        };
        return this.contentResolver.delete(Contract.VIDEO_SOURCE_LINK.CONTENT_URI, where, selectionArgs);
    }

    public int deleteAll() {
        return this.contentResolver.delete(
            Contract.VIDEO_SOURCE_LINK.CONTENT_URI,
            null,
            null);
    }

    public int deleteAllAsync() {
        int token = tokenCounter.incrementAndGet();
        // A new handler is built on each call, and its constructor needs a Looper on the calling
        // thread. Because no callbacks are overridden, the deleted row count is never reported
        // back.
        VideoSourceLinkAsyncQueryHandler asyncQueryHandler = new VideoSourceLinkAsyncQueryHandler(this.contentResolver);
        asyncQueryHandler.startDelete(token,
            null,
            Contract.VIDEO_SOURCE_LINK.CONTENT_URI,
            null,
            null
            );
        return token;
    }

    /**
     * The DeviceLink's video source serial number is stored under camera_serial_number, the column
     * the reader selects on.
     */
    private static ContentValues contentValuesFromDeviceLink(DeviceLink deviceLink) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("camera_serial_number", deviceLink.getVideoSourceSerialNumber());
        contentValues.put("video_source_index", deviceLink.getVideoSourceIndex());
        contentValues.put("non_camera_device_serial_number", deviceLink.getNonCameraDeviceSerialNumber());
        contentValues.put("type", deviceLink.getType());
        contentValues.put("info", deviceLink.getInfo());
        return contentValues;
    }

    private static class VideoSourceLinkAsyncQueryHandler extends AsyncQueryHandler {
        private VideoSourceLinkAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }
    }
}
