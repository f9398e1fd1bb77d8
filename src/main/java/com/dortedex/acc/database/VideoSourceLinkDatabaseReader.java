/*
 * Reads video source link rows from the content provider and turns each row into a DeviceLink. The
 * single query filters by camera serial number and by the Tunnel type name, so every returned link
 * belongs to the requested camera and has type "Tunnel".
 */
package com.dortedex.acc.database;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;

import java.util.ArrayList;
import java.util.List;

public class VideoSourceLinkDatabaseReader {
    /**
     * Both placeholders are bound by position: first the camera serial number, then the type
     * string.
     */
    private static final String VIDEO_SOURCE_LINKS_FOR_CAMERA_SERIAL_NUMBER_AND_TYPE_SELECTION =
        "camera_serial_number = ? AND type = ?";

    private final ContentResolver contentResolver;

    public VideoSourceLinkDatabaseReader(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public List<DeviceLink> getTunnelDeviceLinksForCamera(String videoSourceSerialNumber) {
        List<DeviceLink> deviceLinks = new ArrayList<>();
        // Try-with-resources closes the cursor on every exit, including the early return; a null
        // cursor yields an empty list rather than an error.
        try (Cursor cursor = contentResolver.query(Contract.VIDEO_SOURCE_LINK.CONTENT_URI, null,
                VIDEO_SOURCE_LINKS_FOR_CAMERA_SERIAL_NUMBER_AND_TYPE_SELECTION,
                new String[]{ videoSourceSerialNumber, VideoSourceLinkDatabaseReader.DeviceLinkType.Tunnel.name() }, null)) {
            if (cursor == null) {
                return deviceLinks;
            }

            // The cursor starts before the first row, so moveToNext visits each row once, and an
            // empty result ends the loop immediately.
            while (cursor.moveToNext()) {
                long videoSourceIndex = cursor.getInt(cursor.getColumnIndex("video_source_index"));
                String nonCameraDeviceSerialNumber = cursor.getString(cursor.getColumnIndex("non_camera_device_serial_number"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String info = cursor.getString(cursor.getColumnIndex("info"));

                // The serial number is taken from the argument rather than the row, since the
                // selection guarantees they match.
                DeviceLink deviceLink = new DeviceLink().videoSourceSerialNumber(videoSourceSerialNumber)
                    .videoSourceIndex(videoSourceIndex)
                    .nonCameraDeviceSerialNumber(nonCameraDeviceSerialNumber)
                    .type(type)
                    .info(info);
                deviceLinks.add(deviceLink);
            }
        }
        return deviceLinks;
    }

    public enum DeviceLinkType { Tunnel }

}
