/*
 * Stores a PTZ status on a background thread for every camera row that matches a serial number and
 * video source. Rows are found in the combined camera table. Each matched "_id" is passed with the
 * status's integer code to RuntimeCameraDatabaseWriter.update.
 */
package com.dortedex.acc.device.ptz;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import bolts.Task;

import com.dortedex.acc.database.Contract;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.lib.log.AxisLog;

import java.util.concurrent.Callable;

public class PtzStatusDatabaseWriter {

    private static final String SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE = "serial_number = ? AND video_source = ?";

    private final ContentResolver contentResolver;

    private final RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter;

    public PtzStatusDatabaseWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        this.runtimeCameraDatabaseWriter = new RuntimeCameraDatabaseWriter(contentResolver);
    }

    public void writePtzStatusAsync(final PtzStatus ptzStatus, final String serialNumber, final int videoSourceIndex) {
        // The Task is not returned, so callers cannot wait for the write or observe its failures.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                Cursor cursor = getCameraCursor(serialNumber, videoSourceIndex);
                // A null cursor means the query itself failed. A cursor with no rows falls
                // through, and nothing is written or logged.
                if (cursor == null) {
                    AxisLog.w("Failed to save PTZ status, no database item found for serial number " + serialNumber + " and video source " + videoSourceIndex);
                    return null;
                }

                try {
                    // The fetcher reads only the first match, but here every matching row receives
                    // the update.
                    while (cursor.moveToNext()) {
                        int myAxisCameraDbId = cursor.getInt(cursor.getColumnIndex("_id"));
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("ptz_status", ptzStatus.getValue());
                        runtimeCameraDatabaseWriter.update(contentValues, myAxisCameraDbId);
                    }
                } finally {
                    // Closing in finally releases the cursor even if an update throws.
                    cursor.close();
                }
                return null;
            }
        });
    }

    private Cursor getCameraCursor(String serialNumber, int videoSourceIndex) {
        return contentResolver.query(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, null, SQL_MY_AXIS_CAMERA_QUERY_SERIAL_AND_VIDEO_SOURCE,
                new String[]{ serialNumber, String.valueOf(videoSourceIndex) }, null);
    }
}
