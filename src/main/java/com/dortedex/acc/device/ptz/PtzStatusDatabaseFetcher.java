/*
 * Reads a camera's stored PTZ status off the calling thread using two content-resolver queries.
 * The first finds the camera row id from the serial number and video source in the combined camera
 * table. The second reads the ptz_status column of the runtime row keyed by that id. A null cursor
 * or a missing row at either step gives PtzStatus.UNKNOWN.
 */
package com.dortedex.acc.device.ptz;

import android.content.ContentResolver;
import android.database.Cursor;

import bolts.Task;

import com.dortedex.acc.database.Contract;
import com.dortedex.lib.log.AxisLog;

import java.util.concurrent.Callable;

public class PtzStatusDatabaseFetcher {

    private static final String SQL_RUNTIME_CAMERA_QUERY_FOR_MY_AXIS_DB_ID = "my_axis_camera_id = ? ";

    private static final String SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE = "serial_number = ? AND video_source = ?";

    private final ContentResolver contentResolver;

    public PtzStatusDatabaseFetcher(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Both queries run inside a Bolts background task, and callers receive the status through the
     * returned Task.
     */
    public Task<PtzStatus> fetchPtzStatusAsync(final String serialNumber, final int videoSourceIndex) {
        return Task.callInBackground(new Callable<PtzStatus>() {
            @Override
            public PtzStatus call() {
                Integer myAxisCameraDbId = getMyAxisCameraId(serialNumber, videoSourceIndex);
                if (myAxisCameraDbId == null) {
                    AxisLog.d("Failed to get PTZ status, no MY_AXIS_CAMERA database item found for serial number " + serialNumber + " and video source " + videoSourceIndex);
                    return PtzStatus.UNKNOWN;
                }
                return getPtzStatus(myAxisCameraDbId);
            }
        });
    }

    /**
     * Returns the "_id" of the first matching row, ignoring any further matches, or null when the
     * query fails or matches nothing. The index is passed as its decimal string, so 1 becomes "1".
     */
    private Integer getMyAxisCameraId(String serialNumber, int videoSourceIndex) {
        Cursor cursor = contentResolver.query(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, null, SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE,
                new String[]{ serialNumber, String.valueOf(videoSourceIndex) }, null);

        if (cursor == null) {
            return null;
        }

        Integer result = null;

        try {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } finally {
            // Closing in finally releases the cursor even when reading the column throws.
            cursor.close();
        }

        return result;
    }

    private PtzStatus getPtzStatus(int myAxisCameraDbId) {
        Cursor cursor = contentResolver.query(Contract.RUNTIME_CAMERA.CONTENT_URI, null,
                SQL_RUNTIME_CAMERA_QUERY_FOR_MY_AXIS_DB_ID, new String[]{ String.valueOf(myAxisCameraDbId) }, null);

        if (cursor == null) {
            AxisLog.w("Failed to query RUNTIME_CAMERA for id " + myAxisCameraDbId);
            return PtzStatus.UNKNOWN;
        }

        PtzStatus result = PtzStatus.UNKNOWN;

        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("ptz_status");
                // The stored code goes through PtzStatus.valueOf, so a code outside 0 to 2 yields
                // null rather than UNKNOWN.
                result = PtzStatus.valueOf(cursor.getInt(index));
            }
        } finally {
            cursor.close();
        }

        return result;
    }
}
