/*
 * Builds and migrates the local SQLite store behind the Contract names: eight tables, three
 * indexes, and the foreign-key setting for each writable connection. SQLiteOpenHelper compares
 * DB_VERSION with the version stored in the file. It calls onCreate for a new file or onUpgrade
 * for an older one, then onOpen each time the file is opened. onCreate always builds the newest
 * schema, while onUpgrade carries an older file forward in cumulative steps, so the two must
 * change together. Sites own cameras, and cameras own one runtime row, through cascading foreign
 * keys; the other tables refer to devices only by serial number strings.
 */
package com.dortedex.acc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.dortedex.acc.device.audio.AudioStatus;
import com.dortedex.acc.device.ptz.PtzStatus;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.RecordingStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;

/**
 * Class to help open, create or upgrade the database.
 */

final class AccDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The helper opens the file with this name, so changing it makes onCreate run on a new, empty
     * file and leaves the old data unread.
     */
    private static final String DB_NAME = "AccProviderDatabase";
    /**
     * Raising this needs a matching oldVersion < N block in onUpgrade and the same change in
     * onCreate; otherwise new installs and upgraded files end up with different schemas.
     */
    private static final int DB_VERSION = 17;

    /**
     * SITE_ID is a separate TEXT value, not the integer _ID; camera rows point at the _ID.
     */
    private static final String SQL_CREATE_SITE =
            "CREATE TABLE " + Contract.SITE.TABLE + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Contract.SITE.SITE_ID + " TEXT,"
                    + Contract.SITE.NAME + " TEXT,"
                    + Contract.SITE.VERSION + " INTEGER,"
                    + Contract.SITE.SYNC_STATUS + " INTEGER,"
                    + Contract.SITE.CAMERA_COUNT + " INTEGER"
                    + ")";

    /**
     * Each camera belongs to one site through a column named site_id that holds the site row's
     * _ID, and it must not be NULL. When foreign keys are on, deleting a site deletes its cameras,
     * and changing a site's _ID rewrites their reference.
     */
    private static final String SQL_CREATE_MY_AXIS_CAMERA_TABLE =
            "CREATE TABLE " + Contract.MY_AXIS_CAMERA.TABLE + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Contract.MY_AXIS_CAMERA.SITE_LOCAL_DB_ID + " INTEGER NOT NULL,"
                    + Contract.MY_AXIS_CAMERA.EXTERNAL_ADDRESS + " TEXT,"
                    + Contract.MY_AXIS_CAMERA.EXTERNAL_PORT + " INTEGER,"
                    + Contract.MY_AXIS_CAMERA.LOCAL_ADDRESS + " TEXT,"
                    + Contract.MY_AXIS_CAMERA.LOCAL_PORT + " INTEGER,"
                    + Contract.MY_AXIS_CAMERA.MANUAL_ADDRESS + " TEXT,"
                    + Contract.MY_AXIS_CAMERA.MANUAL_PORT + " INTEGER,"
                    + Contract.MY_AXIS_CAMERA.HOSTNAME + " TEXT,"
                    + Contract.MY_AXIS_CAMERA.HTTPS_PORT + " INTEGER,"
                    + Contract.MY_AXIS_CAMERA.NAME + " TEXT,"
                    + Contract.MY_AXIS_CAMERA.SERIAL_NUMBER + " TEXT,"
                    + Contract.MY_AXIS_CAMERA.VIDEO_SOURCE + " INTEGER,"
                    + "FOREIGN KEY (" + Contract.MY_AXIS_CAMERA.SITE_LOCAL_DB_ID + ")"
                    + " REFERENCES " + Contract.SITE.TABLE + "(" + BaseColumns._ID + ")"
                    + " ON UPDATE CASCADE ON DELETE CASCADE"
                    + " )";

    /**
     * The UNIQUE clause on MY_AXIS_CAMERA_DB_ID allows at most one runtime row per camera, and
     * with foreign keys on the row goes when its camera goes. Status columns default to each
     * enum's UNKNOWN value and the stream authentication method defaults to the RTSP constant's
     * name. An insert that sets only the camera id therefore still yields readable values. The
     * method is stored as a name, while the other enums are stored through getValue().
     */
    private static final String SQL_CREATE_RUNTIME_CAMERA_TABLE =
            "CREATE TABLE " + Contract.RUNTIME_CAMERA.TABLE + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Contract.RUNTIME_CAMERA.AUDIO_STATUS
                    + " INTEGER DEFAULT '" + AudioStatus.UNKNOWN.getValue() + "', "
                    + Contract.RUNTIME_CAMERA.CONNECTION_STATUS
                    + " INTEGER DEFAULT '" + ConnectionStatus.UNKNOWN.getValue() + "', "
                    + Contract.RUNTIME_CAMERA.CONTINUOUS_RECORDING_STATUS
                    + " INTEGER DEFAULT '" + RecordingStatus.UNKNOWN.getValue() + "', "
                    + Contract.RUNTIME_CAMERA.CURRENT_ADDRESS + " TEXT,"
                    + Contract.RUNTIME_CAMERA.CURRENT_PORT + " INTEGER,"
                    + Contract.RUNTIME_CAMERA.MOTION_RECORDING_STATUS
                    + " INTEGER DEFAULT '" + RecordingStatus.UNKNOWN.getValue() + "', "
                    + Contract.RUNTIME_CAMERA.MY_AXIS_CAMERA_DB_ID + " INTEGER NOT NULL,"
                    + Contract.RUNTIME_CAMERA.PTZ_STATUS
                    + " INTEGER DEFAULT '" + PtzStatus.UNKNOWN.getValue() + "',"
                    + Contract.RUNTIME_CAMERA.STREAM_AUTHENTICATION_METHOD
                    + " TEXT DEFAULT '" + StreamAuthenticationMethod.RTSP.name() + "', "
                    + Contract.RUNTIME_CAMERA.USER_ROLE
                    + " INTEGER DEFAULT '" + UserRole.UNKNOWN.getValue() + "',"
                    + " UNIQUE (" + Contract.RUNTIME_CAMERA.MY_AXIS_CAMERA_DB_ID + ")"
                    + "FOREIGN KEY (" + Contract.RUNTIME_CAMERA.MY_AXIS_CAMERA_DB_ID + ")"
                    + " REFERENCES " + Contract.MY_AXIS_CAMERA.TABLE + "(" + BaseColumns._ID + ")"
                    + " ON UPDATE CASCADE ON DELETE CASCADE"
                    + " )";

    /**
     * Indexes the site reference so lookups and cascades from a site to its cameras need not scan
     * the table.
     */
    private static final String SQL_CREATE_SITE_ID_INDEX =
            "CREATE INDEX " + Contract.MY_AXIS_CAMERA.SITE_ID_INDEX
                    + " ON " + Contract.MY_AXIS_CAMERA.TABLE
                    + " (" + Contract.MY_AXIS_CAMERA.SITE_LOCAL_DB_ID + ")";

    /**
     * Not unique, so the same serial number and video source may appear more than once within a
     * site; the site column leads, so queries on the site alone can use it too.
     */
    private static final String SQL_CREATE_SERIAL_NUMBER_VIDEO_SOURCE_INDEX =
            "CREATE INDEX " + Contract.MY_AXIS_CAMERA.SITE_ID_SERIAL_NUMBER_VIDEO_SOURCE_INDEX
                    + " ON " + Contract.MY_AXIS_CAMERA.TABLE
                    + " (" + Contract.MY_AXIS_CAMERA.SITE_LOCAL_DB_ID + ", "
                    + Contract.MY_AXIS_CAMERA.SERIAL_NUMBER + ", "
                    + Contract.MY_AXIS_CAMERA.VIDEO_SOURCE + ")";

    /**
     * Profiles are keyed by serial number and video source rather than by a foreign key, so
     * deleting a camera row leaves them in place. The UNIQUE clause allows one profile per type
     * for each video source. A second plain insert of the same triple fails under SQLite's default
     * conflict handling.
     */
    private static final String SQL_CREATE_STREAM_PROFILE_TABLE =
            "CREATE TABLE " + Contract.STREAM_PROFILE.TABLE + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Contract.STREAM_PROFILE.SERIAL_NUMBER + " TEXT, "
                    + Contract.STREAM_PROFILE.VIDEO_SOURCE + " INTEGER, "
                    + Contract.STREAM_PROFILE.TYPE + " TEXT, "
                    + Contract.STREAM_PROFILE.NAME + " TEXT, "
                    + Contract.STREAM_PROFILE.VIDEO_CODEC + " TEXT, "
                    + Contract.STREAM_PROFILE.RESOLUTION_STRING + " TEXT, "
                    + Contract.STREAM_PROFILE.FPS + " INTEGER, "
                    + Contract.STREAM_PROFILE.RESOLUTION_WIDTH + " INTEGER, "
                    + Contract.STREAM_PROFILE.RESOLUTION_HEIGHT + " INTEGER, "
                    + "UNIQUE (" + Contract.STREAM_PROFILE.SERIAL_NUMBER
                    + ", " + Contract.STREAM_PROFILE.VIDEO_SOURCE
                    + ", " + Contract.STREAM_PROFILE.TYPE + ")"
                    + ")";

    /**
     * An index needs its table to exist, so onCreate runs this only after the stream profile table
     * is made.
     */
    private static final String SQL_CREATE_SERIAL_NUMBER_VIDEO_SOURCE_TYPE_INDEX =
            "CREATE UNIQUE INDEX " + Contract.STREAM_PROFILE.SERIAL_NUMBER_VIDEO_SOURCE_TYPE_INDEX
                    + " ON " + Contract.STREAM_PROFILE.TABLE
                    + " (" + Contract.STREAM_PROFILE.SERIAL_NUMBER + ", "
                    + Contract.STREAM_PROFILE.VIDEO_SOURCE + ", "
                    + Contract.STREAM_PROFILE.TYPE + ")";

    /**
     * Holds one value per parameter name for each serial number, so storing a changed value needs
     * an update or a replacing insert rather than a plain insert.
     */
    private static final String SQL_CREATE_DEVICE_PARAM_TABLE =
            "CREATE TABLE " + Contract.DEVICE_PARAM.TABLE + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Contract.DEVICE_PARAM.SERIAL_NUMBER + " TEXT, "
                    + Contract.DEVICE_PARAM.PARAM_NAME + " TEXT, "
                    + Contract.DEVICE_PARAM.PARAM_VALUE + " TEXT, "
                    + "UNIQUE (" + Contract.DEVICE_PARAM.SERIAL_NUMBER
                    + ", " + Contract.DEVICE_PARAM.PARAM_NAME
                    + ") "
                    + ")";

    /**
     * The serial number is required and unique, so it works as the key that link rows use to name
     * a device.
     */
    private static final String SQL_CREATE_NON_CAMERA_DEVICE_TABLE =
            "CREATE TABLE " + Contract.NON_CAMERA_DEVICE.TABLE + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Contract.NON_CAMERA_DEVICE.SERIAL_NUMBER + " TEXT NOT NULL UNIQUE, "
                    + Contract.NON_CAMERA_DEVICE.NAME + " TEXT, "
                    + Contract.NON_CAMERA_DEVICE.TYPE + " TEXT NOT NULL, "
                    + Contract.NON_CAMERA_DEVICE.PRODUCT_ADDRESS + " TEXT, "
                    + Contract.NON_CAMERA_DEVICE.PRODUCT_HTTP_PORT + " INTEGER, "
                    + Contract.NON_CAMERA_DEVICE.PRODUCT_HTTPS_PORT + " INTEGER"
                    + ")";

    /**
     * Ties a camera video source, given by camera serial number and index, to a non-camera device
     * serial number. The UNIQUE triple lets one video source link to several devices, but to each
     * device once. No foreign keys are declared, so links stay when either side's rows are
     * deleted.
     */
    private static final String SQL_CREATE_VIDEO_SOURCE_LINK_TABLE =
            "CREATE TABLE " + Contract.VIDEO_SOURCE_LINK.TABLE + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Contract.VIDEO_SOURCE_LINK.CAMERA_SERIAL_NUMBER + " TEXT NOT NULL, "
                    + Contract.VIDEO_SOURCE_LINK.VIDEO_SOURCE_INDEX + " INTEGER NOT NULL, "
                    + Contract.VIDEO_SOURCE_LINK.NON_CAMERA_DEVICE_SERIAL_NUMBER + " TEXT NOT NULL, "
                    + Contract.VIDEO_SOURCE_LINK.TYPE + " TEXT NOT NULL, "
                    + Contract.VIDEO_SOURCE_LINK.INFO + " TEXT, "
                    + "UNIQUE (" + Contract.VIDEO_SOURCE_LINK.CAMERA_SERIAL_NUMBER
                    + ", " + Contract.VIDEO_SOURCE_LINK.VIDEO_SOURCE_INDEX
                    + ", " + Contract.VIDEO_SOURCE_LINK.NON_CAMERA_DEVICE_SERIAL_NUMBER
                    + ")"
                    + ")";

    /**
     * A serial number may have several keys; the UNIQUE pair rejects only a repeat of the same key
     * for the same serial number.
     */
    private static final String SQL_CREATE_DEVICE_PUBLIC_KEY_TABLE =
            "CREATE TABLE " + Contract.DEVICE_PUBLIC_KEY.TABLE + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Contract.DEVICE_PUBLIC_KEY.DEVICE_SERIAL_NUMBER + " TEXT NOT NULL, "
                    + Contract.DEVICE_PUBLIC_KEY.PUBLIC_KEY + " TEXT NOT NULL, "
                    + "UNIQUE (" + Contract.DEVICE_PUBLIC_KEY.DEVICE_SERIAL_NUMBER
                    + "," + Contract.DEVICE_PUBLIC_KEY.PUBLIC_KEY
                    + ")"
                    + ")";

    /**
     * Passes a null cursor factory, so queries return default cursors; the file is opened on the
     * first request for a readable or writable handle, not here.
     */
    AccDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Must build the full version-17 layout by itself; each index statement follows the table it
     * indexes. onUpgrade also calls this after dropping the tables of a very old file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_SITE);
        db.execSQL(SQL_CREATE_MY_AXIS_CAMERA_TABLE);
        db.execSQL(SQL_CREATE_RUNTIME_CAMERA_TABLE);
        db.execSQL(SQL_CREATE_SITE_ID_INDEX);
        db.execSQL(SQL_CREATE_SERIAL_NUMBER_VIDEO_SOURCE_INDEX);
        db.execSQL(SQL_CREATE_STREAM_PROFILE_TABLE);
        db.execSQL(SQL_CREATE_SERIAL_NUMBER_VIDEO_SOURCE_TYPE_INDEX);
        db.execSQL(SQL_CREATE_DEVICE_PARAM_TABLE);
        db.execSQL(SQL_CREATE_NON_CAMERA_DEVICE_TABLE);
        db.execSQL(SQL_CREATE_VIDEO_SOURCE_LINK_TABLE);
        db.execSQL(SQL_CREATE_DEVICE_PUBLIC_KEY_TABLE);
    }

    /**
     * Runs, in ascending order, every step whose threshold is above oldVersion. For example,
     * oldVersion 14 runs the <15, <16 and <17 blocks, while oldVersion 16 runs only the last one.
     * newVersion is used only in the log line.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AxisLog.i("Upgrading database from version " + oldVersion + " to " + newVersion);

        // Files below version 11 are not migrated: their tables and indexes are dropped, with all
        // stored data, and rebuilt by onCreate.
        if (oldVersion < 11) {
            db.execSQL("DROP TABLE IF EXISTS " + Contract.SITE.TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + Contract.MY_AXIS_CAMERA.TABLE);
            db.execSQL("DROP INDEX IF EXISTS " + Contract.MY_AXIS_CAMERA.SITE_ID_INDEX);
            db.execSQL("DROP INDEX IF EXISTS "
                    + Contract.MY_AXIS_CAMERA.SITE_ID_SERIAL_NUMBER_VIDEO_SOURCE_INDEX);
            db.execSQL("DROP TABLE IF EXISTS " + Contract.RUNTIME_CAMERA.TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + Contract.DEVICE_PARAM.TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + Contract.STREAM_PROFILE.TABLE);
            db.execSQL("DROP INDEX IF EXISTS "
                    + Contract.STREAM_PROFILE.SERIAL_NUMBER_VIDEO_SOURCE_TYPE_INDEX);

            onCreate(db);

            // onCreate has already made the newest schema, so going on would re-run CREATE TABLE
            // for device_param and fail on the existing table. The final ALTER would also fail on
            // the https_port column that now exists.
            return;
        }

        // Files below 13 get the device parameter table; no other table is touched.
        if (oldVersion < 13) {
            db.execSQL(SQL_CREATE_DEVICE_PARAM_TABLE);
        }

        // The runtime table is rebuilt rather than altered, so every stored runtime row is
        // discarded, while sites and cameras are kept.
        if (oldVersion < 15) {
            db.execSQL("DROP TABLE IF EXISTS " + Contract.RUNTIME_CAMERA.TABLE);
            db.execSQL(SQL_CREATE_RUNTIME_CAMERA_TABLE);
        }

        // Adds the tables for non-camera devices and their links to video sources.
        if (oldVersion < 16) {
            db.execSQL(SQL_CREATE_NON_CAMERA_DEVICE_TABLE);
            db.execSQL(SQL_CREATE_VIDEO_SOURCE_LINK_TABLE);
        }

        // Existing camera rows get NULL in the added HTTPS port column, since ADD COLUMN here
        // gives no default.
        if (oldVersion < 17) {
            db.execSQL(SQL_CREATE_DEVICE_PUBLIC_KEY_TABLE);
            db.execSQL("ALTER TABLE " + Contract.MY_AXIS_CAMERA.TABLE
                    + " ADD COLUMN " + Contract.MY_AXIS_CAMERA.HTTPS_PORT + " INTEGER");
        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

}
