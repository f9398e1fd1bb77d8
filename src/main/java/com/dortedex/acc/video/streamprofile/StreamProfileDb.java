package com.dortedex.acc.video.streamprofile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.database.Contract;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;

public class StreamProfileDb {

    private static final String UNIQUE_SELECTION = "serial_number= ? AND video_source= ? AND type= ? ";

    private String serialNumber;
    private int videoSource;
    private StreamProfileType type;
    private com.dortedex.lib.media.data.StreamProfile streamProfile;

    /**
     * Construct a stream profile instance with its corresponding params.
     *
     * @param serialNumber Device serial number
     * @param videoSource Video source id (the video channel)
     * @param streamProfile A Stream profile (parameters that describes it)
     */
    public StreamProfileDb(String serialNumber, int videoSource,
                           com.dortedex.lib.media.data.StreamProfile streamProfile) {
        this.serialNumber = serialNumber;
        this.videoSource = videoSource;
        this.streamProfile = streamProfile;
        // Any name without "ACC_Low" becomes HIGH here, while StreamProfile.nameToType gives
        // UNKNOWN for the same name.
        this.type = convertToType(streamProfile.getName());
    }

    public StreamProfileDb(String serialNumber, int videoSource, StreamProfileType type, String name,
                           String videoCodec, String resolutionString, int fps, int width,
                           int height) {
        this.serialNumber = serialNumber;
        this.videoSource = videoSource;
        this.type = type;
        this.streamProfile = new com.dortedex.lib.media.data.StreamProfile(0, name, resolutionString, fps,
                                                                       videoCodec, new Resolution(width, height));
    }

    /**
     * Inserts a stream profile into the database. If the stream profile already exists it will be
     * overridden/updated... synchronously. NOTE: This must be called on a background thread.
     */
    public boolean save() {
        // The class lock makes the count-then-insert step atomic across all instances in this
        // process, so two saves for the same key cannot both insert. get() holds the same lock.
        synchronized (StreamProfileDb.class) {
            ContentValues streamProfile = new ContentValues();
            String[] selectionArgs = { this.serialNumber, Integer.toString(this.videoSource),
                                       this.type.toString() };
            streamProfile.put("serial_number", this.serialNumber);
            streamProfile.put("video_source", this.videoSource);
            streamProfile.put("type", this.type.toString());
            streamProfile.put("name", this.streamProfile.getName());
            streamProfile.put("video_codec", this.streamProfile.getVideoCodec());
            streamProfile.put("resolution_string", this.streamProfile.getResolutionString());
            streamProfile.put("fps", this.streamProfile.getFramerate());
            streamProfile.put("resolution_width", this.streamProfile.getResolutionWidth());
            streamProfile.put("resolution_height", this.streamProfile.getResolutionHeight());

            ContentResolver contentResolver = AccApplication.getContext().getContentResolver();

            // Stays 0 when the query returns a null cursor, which leads to an insert.
            int cnt = 0;
            // given a unique serial number, source and type, at most one profile is guaranteed
            Cursor c = contentResolver.query(Contract.STREAM_PROFILE.CONTENT_URI, null,
                                             UNIQUE_SELECTION, selectionArgs, null);
            if (c != null) {
                try {
                    cnt = c.getCount();
                } finally {
                    c.close();
                }
            }

            // Only exactly one matching row is updated; zero rows, or more than one, lead to an
            // insert.
            if (cnt == 1) {
                // Update
                int affectedRows = contentResolver.update(Contract.STREAM_PROFILE.CONTENT_URI,
                                                          streamProfile, UNIQUE_SELECTION, selectionArgs);
                // The update must change exactly the one row counted above; otherwise the save
                // reports failure.
                if (affectedRows != 1) {
                    AxisLog.e("Error updating Stream Profile in Content Provider.");
                    return false;
                }
            } else {
                // Insert
                Uri uri = contentResolver.insert(Contract.STREAM_PROFILE.CONTENT_URI, streamProfile);
                // A null URI from the provider means the insert failed.
                if (uri == null) {
                    AxisLog.e("Error inserting Stream Profile in Content Provider.");
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Get the StreamProfileDb from the local database specified by unique params. The returned
     * StreamProfileDb will be aligned with the values in the database. NOTE: This must be called on
     * a background thread.
     *
     * @param serialNumber Serial number for device.
     * @param videoSource The source of the stream profile.
     * @param type The type of stream profile to fetch.
     * @return Returns a StreamProfileDb instance corresponding to the unique identifiers.
     */
    public static synchronized StreamProfileDb get(String serialNumber, int videoSource,
                                                   StreamProfileType type) {
        // Being static synchronized, this shares the class lock with save(), so a read never
        // interleaves with a save's count and write.
        return new StreamProfileDatabaseReader().fetchStreamProfileDb(serialNumber, videoSource, type);
    }

    public String getName() {
        return streamProfile.getName();
    }

    public String getVideoCodec() {
        return streamProfile.getVideoCodec();
    }

    public String getResolutionString() {
        return streamProfile.getResolutionString();
    }

    public int getFps() {
        return streamProfile.getFramerate();
    }

    public int getVideoSource() {
        return videoSource;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public StreamProfileType getType() {
        return type;
    }

    private StreamProfileType convertToType(String name) {
        if (name.contains("ACC_Low")) {
            return StreamProfileType.LOW;
        } else {
            return StreamProfileType.HIGH;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared, so a subclass instance is never equal to this.
        if (o == null || getClass() != o.getClass()) return false;

        StreamProfileDb that = (StreamProfileDb) o;

        if (videoSource != that.videoSource) return false;
        if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null)
            return false;
        if (type != that.type) return false;
        return streamProfile != null ? streamProfile.equals(that.streamProfile)
                                   : that.streamProfile == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals(), so equal instances hash alike.
        int result = serialNumber != null ? serialNumber.hashCode() : 0;
        result = 31 * result + videoSource;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (streamProfile != null ? streamProfile.hashCode() : 0);
        return result;
    }

    public Resolution getResolution() {
        // A new Resolution is built on each call from the stored width and height.
        return new Resolution(streamProfile.getResolutionWidth(), streamProfile.getResolutionHeight());
    }
}
