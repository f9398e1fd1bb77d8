/*
 * Stream profile rows are read from the content provider, looked up by serial number, video source
 * and type. Only the first matching row is mapped, into a StreamProfileDb. fetchStreamProfile then
 * narrows that result to a StreamProfile.
 */
package com.dortedex.acc.video.streamprofile;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.database.Contract;

public class StreamProfileDatabaseReader {

    private static final String SERIAL_NUMBER_SELECTION = "serial_number= ? ";
    /**
     * Placeholders are filled in order by serial number, video source as text, and the enum name
     * of the type.
     */
    private static final String UNIQUE_SELECTION = "serial_number= ? AND video_source= ? AND type= ? ";

    /**
     * Fetch StreamProfileDb from the database given unique identifiers.
     *
     * @param serialNumber Serial number for device.
     * @param videoSource The source of the stream profile.
     * @param type Type of stream profile to fetch.
     * @return A StreamProfileDb if one was found with matching identifiers.
     */
    public StreamProfileDb fetchStreamProfileDb(String serialNumber, int videoSource, StreamProfileType type) {
        ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
        String[] projection = null; // projection == all columns
        String selection = UNIQUE_SELECTION;
        // type.toString() yields the enum constant name, for example HIGH, matching the type
        // column.
        String[] selectionArgs = { serialNumber, Integer.toString(videoSource), type.toString() };
        Cursor c = contentResolver.query(Contract.STREAM_PROFILE.CONTENT_URI, projection,
                                         selection, selectionArgs, null);
        // The cursor is closed even if mapping the row throws.
        try {
            return getStreamProfileDb(c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public StreamProfile fetchStreamProfile(String serialNumber, int videoSource, StreamProfileType type) {
        StreamProfileDb streamProfileDb = fetchStreamProfileDb(serialNumber, videoSource, type);
        // Returns null when no row matches or the query gave no cursor.
        return streamProfileDb == null ? null : new StreamProfile(streamProfileDb.getName(),
                                                                  streamProfileDb.getVideoCodec(),
                                                                  streamProfileDb.getFps(),
                                                                  streamProfileDb.getResolution());
    }

    public StreamProfileDb getStreamProfileDb(Cursor c) {
        // Only the first row is read; any further matches are ignored.
        if (c != null && c.moveToFirst()) {
            return cursorToStreamProfileDb(c);
        }
        return null;
    }

    public StreamProfileDb cursorToStreamProfileDb(Cursor c) {
        String name = c.getString(c.getColumnIndex("name"));
        String serialNumber = c.getString(c.getColumnIndex("serial_number"));
        String videoCodec = c.getString(c.getColumnIndex("video_codec"));
        String resolutionString = c.getString(c.getColumnIndex("resolution_string"));
        int videoSource = c.getInt(c.getColumnIndex("video_source"));
        int fps = c.getInt(c.getColumnIndex("fps"));
        int resolutionWidth = c.getInt(c.getColumnIndex("resolution_width"));
        int resolutionHeight = c.getInt(c.getColumnIndex("resolution_height"));

        // The type is recomputed from the name, not read from the type column; a row stored as
        // HIGH whose name lacks both markers comes back UNKNOWN.
        return new StreamProfileDb(serialNumber, videoSource, StreamProfile.nameToType(name),
                                   name, videoCodec, resolutionString, fps, resolutionWidth, resolutionHeight);
    }
}
