package com.dortedex.acc.device.audio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dortedex.acc.database.Contract;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.lib.log.AxisLog;

/**
 * Stores an audio status on every RUNTIME_CAMERA row linked to a camera serial number and video
 * source.
 */
public class AudioStatusDatabaseWriter {

    public AudioStatusDatabaseWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        runtimeCameraDatabaseWriter = new RuntimeCameraDatabaseWriter(contentResolver);
    }

    /**
     * It searches the database for an entry where the camera serial number
     * and video source match the supplied values.
     * Once found, an update is performed on the matching entry RUNTIME_CAMERA element.
     *
     * @param audioStatus The audio status of a camera audio source.
     * @param serialNumber is a camera serial number
     * @param videoSourceIndex is a camera video source.
     */
    public void writeAudioStatus(AudioStatus audioStatus, String serialNumber, int videoSourceIndex) {
        // try-with-resources accepts a null resource and skips close for it, so the null check
        // below can run inside the block.
        try (Cursor cursor = getCameraCursor(serialNumber, videoSourceIndex)) {
            if (cursor == null) {
                AxisLog.w("Failed to save audio status, no database item found " +
                        "for serial number " + serialNumber +
                        " and video source " + videoSourceIndex);
                return;
            }
            // Every matching row is updated, while the fetcher reads only the first. An empty
            // cursor writes nothing and logs nothing.
            while (cursor.moveToNext()) {
                int myAxisCameraId = cursor.getInt(cursor.getColumnIndex("_id"));
                ContentValues contentValues = new ContentValues();
                // audioStatus must be non-null, since getValue is called on it for each row.
                contentValues.put("audio_status", audioStatus.getValue());
                runtimeCameraDatabaseWriter.update(contentValues, myAxisCameraId);
            }
        }
    }

    private Cursor getCameraCursor(String serialNumber, int videoSource) {
        return contentResolver.query(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, null,
                SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE,
                new String[]{serialNumber, String.valueOf(videoSource)},
                null);
    }

    private final static String SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE =
            "serial_number = ? AND video_source = ?";

    private final ContentResolver contentResolver;
    private final RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter;
}
