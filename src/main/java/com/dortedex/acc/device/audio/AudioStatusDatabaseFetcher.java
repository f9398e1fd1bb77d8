/*
 * Reads a camera's stored audio status from the content provider in two queries. The first finds
 * the _id of the row matching serial number and video source under MY_AXIS_AND_RUNTIME_CAMERA. The
 * second reads audio_status from the RUNTIME_CAMERA row whose my_axis_camera_id equals that _id. A
 * miss at either step yields UNKNOWN.
 */
package com.dortedex.acc.device.audio;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dortedex.acc.database.Contract;
import com.dortedex.lib.log.AxisLog;

public class AudioStatusDatabaseFetcher {

    public AudioStatusDatabaseFetcher(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * It searches the database for an entry where the camera serial number
     * and video source match the supplied values.
     *
     * @param serialNumber is a camera serial number
     * @param videoSourceIndex is a camera video source.
     * @return {@link AudioStatus} given audio status.
     */
    public AudioStatus fetchAudioStatus(String serialNumber, int videoSourceIndex) {
        // The boxed Integer lets null stand for "no matching row", as distinct from a real id of
        // 0.
        Integer myAxisCameraDbId = getMyAxisCameraId(serialNumber, videoSourceIndex);
        if (myAxisCameraDbId == null) {
            AxisLog.d("Failed to get audio status, no MY_AXIS_CAMERA database item found for " +
                    "serial number " + serialNumber + " and video source " + videoSourceIndex);
            return AudioStatus.UNKNOWN;
        }
        return getAudioStatus(myAxisCameraDbId);
    }

    private Integer getMyAxisCameraId(String serialNumber, int videoSource) {
        // The two selection arguments bind in order to the two placeholders, serial_number first
        // and then video_source.
        try (Cursor cursor = contentResolver.query(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI,
                null,
                SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE,
                new String[]{serialNumber, String.valueOf(videoSource)},
                null)
        ) {
            // A null cursor and an empty result are handled alike. When several rows match, only
            // the first is used. The try-with-resources closes the cursor even on the early
            // return.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("_id"));
            }
        }
        return null;
    }

    private AudioStatus getAudioStatus(int myAxisCameraId) {
        try (Cursor cursor = contentResolver.query(Contract.RUNTIME_CAMERA.CONTENT_URI,
                null,
                SQL_RUNTIME_CAMERA_QUERY_FOR_MY_AXIS_DB_ID,
                new String[]{String.valueOf(myAxisCameraId)},
                null)
        ) {
            if (cursor != null && cursor.moveToFirst()) {
                // A stored number outside 0 to 3 maps to null here, not to UNKNOWN.
                return AudioStatus.valueOf(
                        cursor.getInt(cursor.getColumnIndex("audio_status")));
            }
        }
        // Reached when the cursor is null or holds no row for this id.
        AxisLog.w("Failed to query RUNTIME_CAMERA for id " + myAxisCameraId);
        return AudioStatus.UNKNOWN;
    }

    private final static String SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE =
            "serial_number = ? AND video_source = ?";
    private static final String SQL_RUNTIME_CAMERA_QUERY_FOR_MY_AXIS_DB_ID =
            "my_axis_camera_id = ? ";

    private final ContentResolver contentResolver;
}
