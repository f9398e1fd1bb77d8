/*
 * Defines the table, column and index names shared by the database helper and the cursor readers,
 * and one content URI per table under a single authority. Each nested class stands for one table
 * that AccDatabaseHelper creates, except MY_AXIS_AND_RUNTIME_CAMERA. That class has no table of
 * its own and supplies a projection over the camera and runtime tables joined. The helper builds
 * its SQL from these strings, so changing one alters the schema and needs a matching upgrade step
 * for files already on disk.
 */
package com.dortedex.acc.database;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 * Defines tables, columns etc. for ACC database.
 */

public class Contract {

    /**
     * Every CONTENT_URI below is built on this authority, so a content provider must be registered
     * under the same string for them to resolve.
     */
    public static final String AUTHORITY = "com.dortedex.acc";

    /**
     * Each nested class appends its TABLE name to this as one path segment.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Table for storing sites.
     */
    public static final class SITE {
        public static final String TABLE = "site";
        /**
         * The site's own text id, apart from the row's integer _ID, which cameras reference.
         */
        public static final String SITE_ID = "site_id";
        public static final String NAME = "name";
        public static final String VERSION = "version";
        public static final String SYNC_STATUS = "sync_status";
        /**
         * onCreate defines no trigger for this column, so it changes only when written, not when
         * camera rows are added or removed.
         */
        public static final String CAMERA_COUNT = "camera_count";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
    }

    /**
     * Table for storing MyAxis cameras.
     */
    public static final class MY_AXIS_CAMERA {
        public static final String TABLE = "my_axis_camera";
        /**
         * The column name is site_id, the same string as SITE.SITE_ID, but it holds the site row's
         * _ID. A query joining both tables must qualify it with the table name.
         */
        public static final String SITE_LOCAL_DB_ID = "site_id";
        public static final String EXTERNAL_ADDRESS = "external_address";
        public static final String EXTERNAL_PORT = "external_port";
        public static final String LOCAL_ADDRESS = "local_address";
        public static final String LOCAL_PORT = "local_port";
        public static final String MANUAL_ADDRESS = "manual_address";
        public static final String MANUAL_PORT = "manual_port";
        public static final String HOSTNAME = "hostname";
        /**
         * Exists on files below version 17 only after the upgrade's ALTER TABLE, and is NULL there
         * until written.
         */
        public static final String HTTPS_PORT = "https_port";
        public static final String NAME = "name";
        public static final String SERIAL_NUMBER = "serial_number";
        public static final String VIDEO_SOURCE = "video_source";

        /**
         * These index names are used both to create the indexes and to drop them when a file below
         * version 11 is rebuilt.
         */
        public static final String SITE_ID_INDEX = "site_id_index";
        public static final String SITE_ID_SERIAL_NUMBER_VIDEO_SOURCE_INDEX = "site_id_serial_number_video_source_index";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);

        /**
         * Qualifies a column with the table name; for example, NAME becomes my_axis_camera.name.
         * This is needed where the joined tables share a name such as _id.
         */
        static String getColumnName(String column) {
            return TABLE + "." + column;
        }
    }

    /**
     * Table for storing status about found cameras.
     */
    public static final class RUNTIME_CAMERA {
        public static final String TABLE = "runtime_camera";
        public static final String AUDIO_STATUS = "audio_status";
        public static final String CONNECTION_STATUS = "connection_status";
        public static final String CONTINUOUS_RECORDING_STATUS = "continuous_recording_status";
        public static final String CURRENT_ADDRESS = "current_address";
        public static final String CURRENT_PORT = "current_port";
        public static final String MOTION_RECORDING_STATUS = "motion_recording_status";
        /**
         * Holds the _ID of the camera row this state belongs to; it is unique, so each camera has
         * at most one runtime row.
         */
        public static final String MY_AXIS_CAMERA_DB_ID = "my_axis_camera_id";
        public static final String PTZ_STATUS = "ptz_status";
        /**
         * Stored and read back as the enum constant's name, not as a number.
         */
        public static final String STREAM_AUTHENTICATION_METHOD = "stream_authentication_method";
        public static final String USER_ROLE = "user_role";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);

        /**
         * Same qualification as for the camera table; for example, _id becomes runtime_camera._id.
         */
        static String getColumnName(String column) {
            return TABLE + "." + column;
        }
    }

    /**
     * Virtual table with columns of {@link RUNTIME_CAMERA RUNTIME_CAMERA} and
     * {@link MY_AXIS_CAMERA MY_AXIS_CAMERA}.
     */
    public static final class MY_AXIS_AND_RUNTIME_CAMERA {

        /**
         * Alias for the runtime table's _id in the joined projection, so the result keeps one
         * plain _id column: the camera table's.
         */
        public static final String RUNTIME_CAMERA_COLUMN_BASE_ID = "runtime_camera_column_base_id";

        /**
         * Serves only as the URI path; AccDatabaseHelper creates no table with this name.
         */
        public static final String TABLE = "my_axis_and_runtime_camera";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);

        /**
         * Builds a fresh map on each call, so a caller may change it without affecting others.
         * Each key is a table-qualified column and each value is the expression to select for it.
         * Every entry maps to itself except the runtime _id, which becomes runtime_camera._id AS
         * runtime_camera_column_base_id. The 24 entries cover all 13 camera columns and all 11
         * runtime columns, so a column added to either table must be added here too.
         */
        public static HashMap<String, String> getProjectionMap() {
            HashMap<String, String> projectionMap = new HashMap<>();
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(BaseColumns._ID),
                    MY_AXIS_CAMERA.getColumnName(BaseColumns._ID));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.EXTERNAL_ADDRESS),
                    MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.EXTERNAL_ADDRESS));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.EXTERNAL_PORT),
                    MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.EXTERNAL_PORT));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.HOSTNAME),
                    MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.HOSTNAME));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.LOCAL_ADDRESS),
                    MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.LOCAL_ADDRESS));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.LOCAL_PORT),
                    MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.LOCAL_PORT));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.MANUAL_ADDRESS),
                    MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.MANUAL_ADDRESS));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.MANUAL_PORT),
                    MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.MANUAL_PORT));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.HTTPS_PORT),
                    MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.HTTPS_PORT));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.NAME),
                    MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.NAME));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.SERIAL_NUMBER),
                    MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.SERIAL_NUMBER));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.SITE_LOCAL_DB_ID),
                    MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.SITE_LOCAL_DB_ID));
            projectionMap.put(MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.VIDEO_SOURCE),
                    MY_AXIS_CAMERA.getColumnName(MY_AXIS_CAMERA.VIDEO_SOURCE));

            projectionMap.put(RUNTIME_CAMERA.getColumnName(BaseColumns._ID),
                    RUNTIME_CAMERA.getColumnName(BaseColumns._ID) + " AS " + RUNTIME_CAMERA_COLUMN_BASE_ID);
            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.AUDIO_STATUS),
                    RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.AUDIO_STATUS));
            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CONNECTION_STATUS),
                    RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CONNECTION_STATUS));
            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CONTINUOUS_RECORDING_STATUS),
                    RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CONTINUOUS_RECORDING_STATUS));
            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CURRENT_ADDRESS),
                    RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CURRENT_ADDRESS));
            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CURRENT_PORT),
                    RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.CURRENT_PORT));
            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.MOTION_RECORDING_STATUS),
                    RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.MOTION_RECORDING_STATUS));
            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.MY_AXIS_CAMERA_DB_ID),
                    RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.MY_AXIS_CAMERA_DB_ID));
            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.PTZ_STATUS),
                    RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.PTZ_STATUS));
            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.STREAM_AUTHENTICATION_METHOD),
                    RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.STREAM_AUTHENTICATION_METHOD));
            projectionMap.put(RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.USER_ROLE),
                    RUNTIME_CAMERA.getColumnName(RUNTIME_CAMERA.USER_ROLE));

            return projectionMap;
        }
    }

    /**
     * Table for storing stream profiles for <code>RUNTIME_CAMERA</code>s.
     */
    public static final class STREAM_PROFILE {
        public static final String TABLE = "stream_profile";
        /**
         * Profiles belong to a device by serial number and video source, not by a camera row id.
         */
        public static final String SERIAL_NUMBER = "serial_number";
        public static final String VIDEO_SOURCE = "video_source";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String VIDEO_CODEC = "video_codec";
        public static final String RESOLUTION_STRING = "resolution_string";
        public static final String FPS = "fps";
        public static final String RESOLUTION_WIDTH = "resolution_width";
        public static final String RESOLUTION_HEIGHT = "resolution_height";

        /**
         * Name of the unique index on serial number, video source and type.
         */
        public static final String SERIAL_NUMBER_VIDEO_SOURCE_TYPE_INDEX = "serial_number_video_source_type_index";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
    }

    /**
     * Table for storing parameters for <code>RUNTIME_CAMERA</code>s.
     */
    public static final class DEVICE_PARAM {
        public static final String TABLE = "device_param";
        public static final String SERIAL_NUMBER = "serial_number";
        public static final String PARAM_NAME = "param_name";
        /**
         * The value column has TEXT affinity, so numbers written to it are stored as text.
         */
        public static final String PARAM_VALUE = "param_value";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
    }

    /**
     * Table for storing non camera devices that can provide video sources to cameras.
     */
    public static final class NON_CAMERA_DEVICE {
        public static final String TABLE = "non_camera_device";
        /**
         * The key that link rows use, by value, to name this device.
         */
        public static final String SERIAL_NUMBER = "serial_number";
        public static final String NAME = "name";
        public static final String TYPE = "type";
        public static final String PRODUCT_ADDRESS = "product_address";
        public static final String PRODUCT_HTTP_PORT = "product_http_port";
        public static final String PRODUCT_HTTPS_PORT = "product_https_port";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
    }

    /**
     * Table for storing links between camera video sources and non camera devices.
     */
    public static final class VIDEO_SOURCE_LINK {
        public static final String TABLE = "video_source_link";
        /**
         * Camera serial number and video source index together name one video source; the
         * non-camera device serial matches NON_CAMERA_DEVICE.SERIAL_NUMBER by value only.
         */
        public static final String CAMERA_SERIAL_NUMBER = "camera_serial_number";
        public static final String VIDEO_SOURCE_INDEX = "video_source_index";
        public static final String NON_CAMERA_DEVICE_SERIAL_NUMBER = "non_camera_device_serial_number";
        public static final String TYPE = "type";
        public static final String INFO = "info";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
    }

    /**
     * Names for the public keys stored per device serial number; one serial may hold several keys,
     * but each key only once.
     */
    public static final class DEVICE_PUBLIC_KEY {
        public static final String TABLE = "device_public_key";
        public static final String DEVICE_SERIAL_NUMBER = "device_serial_number";
        public static final String PUBLIC_KEY = "public_key";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
    }
}
