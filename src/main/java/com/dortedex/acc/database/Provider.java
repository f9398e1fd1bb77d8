/*
 * Exposes the app's SQLite tables through content URIs: a static UriMatcher maps each table path,
 * and that path followed by a numeric ID, to a MatchUri ordinal, and toMatchUri turns the code
 * back into the enum that each CRUD method switches on. Queries configure a SQLiteQueryBuilder
 * over one table, or over a left join of my_axis_camera and runtime_camera, and register the
 * returned cursor for change notifications on the requested URI. Writes resolve a table name, run
 * the statement on the writable database from AccDatabaseHelper, then notify the requested URI
 * and, for either camera table, the joined URI too, so cursors over the join reload.
 */
package com.dortedex.acc.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ContentProvider for the "com.dortedex.acc" authority, backed by AccDatabaseHelper. query, insert,
 * update and delete are synchronized, so calls on one provider instance never overlap.
 */
public class Provider extends ContentProvider {

    /**
     * Appended to a column name to form the default ORDER BY, e.g. "_id" plus this gives "_id
     * ASC".
     */
    private static final String SORT_ORDER_ASCENDING = " ASC";
    /**
     * Shared by all instances; the codes registered below are MatchUri ordinals, so adding or
     * reordering enum constants keeps matcher codes and switch cases in step without editing any
     * numbers.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(0);
    /**
     * FROM clause for the joined view; the LEFT JOIN keeps every my_axis_camera row, with null
     * runtime columns when no runtime_camera row points at its _id.
     */
    private static final String JOIN_TABLES_MY_AXIS_CAMERA_AND_RUNTIME_CAMERA =
            "my_axis_camera"
                    + " LEFT JOIN "
                    + "runtime_camera"
                    + " ON "
                    + "("
                    + Contract.MY_AXIS_CAMERA.getColumnName("_id") + " = " + Contract.RUNTIME_CAMERA.getColumnName("my_axis_camera_id")
                    + ")";

    /**
     * Set in onCreate; each CRUD method fetches a readable or writable database from it per call.
     */
    private AccDatabaseHelper dbHelper;

    /**
     * Each table has a collection entry and an _ID entry for one row addressed by a trailing
     * number; insert, update and delete have no case for the MY_AXIS_AND_RUNTIME_CAMERA pair, so
     * writes to the joined URI throw.
     */
    private enum MatchUri {
        SITE,
        SITE_ID,

        DEVICE_PARAM,
        DEVICE_PARAM_ID,

        MY_AXIS_CAMERA,
        MY_AXIS_CAMERA_ID,

        MY_AXIS_AND_RUNTIME_CAMERA,
        MY_AXIS_AND_RUNTIME_CAMERA_ID,

        RUNTIME_CAMERA,
        RUNTIME_CAMERA_ID,

        STREAM_PROFILE,
        STREAM_PROFILE_ID,

        NON_CAMERA_DEVICE,
        NON_CAMERA_DEVICE_ID,

        VIDEO_SOURCE_LINK,
        VIDEO_SOURCE_LINK_ID,

        DEVICE_PUBLIC_KEY,
        DEVICE_PUBLIC_KEY_ID,
    }

    static {
        // The '#' wildcard matches one numeric segment only, so site/12 maps to SITE_ID, while
        // site/abc matches nothing and then throws in toMatchUri.
        uriMatcher.addURI("com.dortedex.acc", "site", MatchUri.SITE.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "site/#", MatchUri.SITE_ID.ordinal());

        uriMatcher.addURI("com.dortedex.acc", "device_param", MatchUri.DEVICE_PARAM.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "device_param/#", MatchUri.DEVICE_PARAM_ID.ordinal());

        uriMatcher.addURI("com.dortedex.acc", "my_axis_camera", MatchUri.MY_AXIS_CAMERA.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "my_axis_camera/#", MatchUri.MY_AXIS_CAMERA_ID.ordinal());

        uriMatcher.addURI("com.dortedex.acc", "my_axis_and_runtime_camera", MatchUri.MY_AXIS_AND_RUNTIME_CAMERA.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "my_axis_and_runtime_camera/#", MatchUri.MY_AXIS_AND_RUNTIME_CAMERA_ID.ordinal());

        uriMatcher.addURI("com.dortedex.acc", "runtime_camera", MatchUri.RUNTIME_CAMERA.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "runtime_camera/#", MatchUri.RUNTIME_CAMERA_ID.ordinal());

        uriMatcher.addURI("com.dortedex.acc", "stream_profile", MatchUri.STREAM_PROFILE.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "stream_profile/#", MatchUri.STREAM_PROFILE_ID.ordinal());

        uriMatcher.addURI("com.dortedex.acc", "non_camera_device", MatchUri.NON_CAMERA_DEVICE.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "non_camera_device/#", MatchUri.NON_CAMERA_DEVICE_ID.ordinal());

        uriMatcher.addURI("com.dortedex.acc", "video_source_link", MatchUri.VIDEO_SOURCE_LINK.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "video_source_link/#", MatchUri.VIDEO_SOURCE_LINK_ID.ordinal());

        uriMatcher.addURI("com.dortedex.acc", "device_public_key", MatchUri.DEVICE_PUBLIC_KEY.ordinal());
        uriMatcher.addURI("com.dortedex.acc", "device_public_key/#", MatchUri.DEVICE_PUBLIC_KEY_ID.ordinal());
    }

    @Override
    public synchronized boolean onCreate() {
        // Only constructs the helper here; returning true reports that the provider was created.
        dbHelper = new AccDatabaseHelper(getContext());
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        final int uriMatchResult = uriMatcher.match(uri);

        // Each case only sets the tables, the selection and the default order; the single query
        // call after the switch runs them.
        switch (toMatchUri(uriMatchResult)) {
            case SITE:
                queryBuilder.setTables("site");
                // A caller-supplied order is kept; otherwise rows come back by ascending _id.
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;

            case SITE_ID:
                queryBuilder.setTables("site");
                // For single-row URIs the caller's selection and arguments are discarded and
                // replaced by the path ID, e.g. site/42 runs WHERE _id = ? with selectionArgs
                // {"42"}; the caller's sortOrder still passes through unchanged.
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case DEVICE_PARAM:
                queryBuilder.setTables("device_param");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;

            case DEVICE_PARAM_ID:
                queryBuilder.setTables("device_param");
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case MY_AXIS_CAMERA:
                queryBuilder.setTables("my_axis_camera");

                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;

            case MY_AXIS_CAMERA_ID:
                queryBuilder.setTables("my_axis_camera");

                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case MY_AXIS_AND_RUNTIME_CAMERA:
                // Requested columns are translated through the projection map from Contract so
                // that names resolve against both joined tables.
                queryBuilder.setTables(JOIN_TABLES_MY_AXIS_CAMERA_AND_RUNTIME_CAMERA);
                queryBuilder.setProjectionMap(Contract.MY_AXIS_AND_RUNTIME_CAMERA.getProjectionMap());

                if (TextUtils.isEmpty(sortOrder)) {
                    // Ordered by the my_axis_camera key from Contract rather than a bare _id,
                    // because runtime_camera also has an _id column on the other side of the join.
                    sortOrder = Contract.MY_AXIS_CAMERA.getColumnName("_id") + SORT_ORDER_ASCENDING;
                }
                break;

            case MY_AXIS_AND_RUNTIME_CAMERA_ID:
                queryBuilder.setTables(JOIN_TABLES_MY_AXIS_CAMERA_AND_RUNTIME_CAMERA);
                queryBuilder.setProjectionMap(Contract.MY_AXIS_AND_RUNTIME_CAMERA.getProjectionMap());
                // The path ID here is a my_axis_camera _id, not a runtime_camera _id.
                selection = Contract.MY_AXIS_CAMERA.getColumnName("_id") + " = ? ";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case RUNTIME_CAMERA:
                queryBuilder.setTables("runtime_camera");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;

            case RUNTIME_CAMERA_ID:
                queryBuilder.setTables("runtime_camera");

                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case STREAM_PROFILE:
                queryBuilder.setTables("stream_profile");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;

            case STREAM_PROFILE_ID:
                queryBuilder.setTables("stream_profile");
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case NON_CAMERA_DEVICE:
                queryBuilder.setTables("non_camera_device");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;

            case NON_CAMERA_DEVICE_ID:
                queryBuilder.setTables("non_camera_device");
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case VIDEO_SOURCE_LINK:
                queryBuilder.setTables("video_source_link");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;

            case VIDEO_SOURCE_LINK_ID:
                queryBuilder.setTables("video_source_link");
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case DEVICE_PUBLIC_KEY:
                queryBuilder.setTables("device_public_key");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id" + SORT_ORDER_ASCENDING;
                }
                break;

            case DEVICE_PUBLIC_KEY_ID:
                queryBuilder.setTables("device_public_key");
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            default:
                throw new IllegalStateException("Could not match URI.");
        }

        // No GROUP BY or HAVING; the builder combines tables, projection, selection and order into
        // one SELECT.
        Cursor cursor = queryBuilder.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        // Ties the cursor to this URI, so the notifyChange calls made by the write methods reach
        // observers of the cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = null;
        // URIs to notify after the write; the requested URI always comes first.
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);

        final int uriMatchResult = uriMatcher.match(uri);
        // Only collection URIs are accepted here: every _ID value, and the joined view, falls to
        // default and throws.
        switch (toMatchUri(uriMatchResult)) {
            case SITE:
                table = "site";
                break;

            case DEVICE_PARAM:
                table = "device_param";
                break;

            case MY_AXIS_CAMERA:
                table = "my_axis_camera";
                // A new camera row changes what the joined view returns, so the joined URI is
                // notified as well.
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;

            case RUNTIME_CAMERA:
                table = "runtime_camera";
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;

            case STREAM_PROFILE:
                table = "stream_profile";
                break;
            case NON_CAMERA_DEVICE:
                table = "non_camera_device";
                break;
            case VIDEO_SOURCE_LINK:
                table = "video_source_link";
                break;
            case DEVICE_PUBLIC_KEY:
                table = "device_public_key";
                break;

            default:
                // Fail
                throw new IllegalStateException("Could not match URI.");
        }

        // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails.
        long id = db.insert(table, null, values);

        // If insert fails, return null
        if (id == -1) {
            // Nothing is notified when no row was inserted.
            return null;
        }

        // Insert was successful
        final Uri resolvedUri = Uri.withAppendedPath(uri, Long.toString(id));

        // Notify all changed
        notifyChangeToUris(uris);

        // The result is the request URI plus the new row ID, e.g. inserting into site with ID 7
        // yields .../site/7, which the SITE_ID query case accepts.
        return resolvedUri;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = null;
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);

        final int uriMatchResult = uriMatcher.match(uri);
        // Collection URIs keep the caller's selection and may change many rows; _ID URIs overwrite
        // it with the path ID; the joined view has no case and throws.
        switch (toMatchUri(uriMatchResult)) {
            case SITE:
                table = "site";
                break;

            case SITE_ID:
                table = "site";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case DEVICE_PARAM:
                table = "device_param";
                break;

            case DEVICE_PARAM_ID:
                table = "device_param";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case MY_AXIS_CAMERA:
                table = "my_axis_camera";
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;

            case MY_AXIS_CAMERA_ID:
                table = "my_axis_camera";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                // Both camera tables feed the join, so a change to either one also notifies the
                // joined URI.
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;

            case RUNTIME_CAMERA:
                table = "runtime_camera";
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;

            case RUNTIME_CAMERA_ID:
                table = "runtime_camera";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;

            case STREAM_PROFILE:
                table = "stream_profile";
                break;
            case STREAM_PROFILE_ID:
                table = "stream_profile";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case NON_CAMERA_DEVICE:
                table = "non_camera_device";
                break;
            case NON_CAMERA_DEVICE_ID:
                table = "non_camera_device";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case VIDEO_SOURCE_LINK:
                table = "video_source_link";
                break;
            case VIDEO_SOURCE_LINK_ID:
                table = "video_source_link";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case DEVICE_PUBLIC_KEY:
                table = "device_public_key";
                break;
            case DEVICE_PUBLIC_KEY_ID:
                table = "device_public_key";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            default:
                // Fail
                throw new IllegalStateException("Could not match URI.");
        }

        int affectedRows = db.update(table, values, selection, selectionArgs);
        // Observers are notified even when affectedRows is 0.
        notifyChangeToUris(uris);

        return affectedRows;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = null;
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);

        final int uriMatchResult = uriMatcher.match(uri);
        // Same table resolution, ID override and extra join notification as update.
        switch (toMatchUri(uriMatchResult)) {
            case SITE:
                table = "site";
                break;
            case SITE_ID:
                table = "site";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case DEVICE_PARAM:
                table = "device_param";
                break;
            case DEVICE_PARAM_ID:
                table = "device_param";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case MY_AXIS_CAMERA:
                table = "my_axis_camera";
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;

            case MY_AXIS_CAMERA_ID:
                table = "my_axis_camera";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;

            case RUNTIME_CAMERA:
                table = "runtime_camera";
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;

            case RUNTIME_CAMERA_ID:
                table = "runtime_camera";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                uris.add(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI);
                break;

            case STREAM_PROFILE:
                table = "stream_profile";
                break;
            case STREAM_PROFILE_ID:
                table = "stream_profile";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case NON_CAMERA_DEVICE:
                table = "non_camera_device";
                break;
            case NON_CAMERA_DEVICE_ID:
                table = "non_camera_device";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case VIDEO_SOURCE_LINK:
                table = "video_source_link";
                break;
            case VIDEO_SOURCE_LINK_ID:
                table = "video_source_link";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            case DEVICE_PUBLIC_KEY:
                table = "device_public_key";
                break;
            case DEVICE_PUBLIC_KEY_ID:
                table = "device_public_key";
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;

            default:
                // Fail
                throw new IllegalStateException("Could not match URI.");
        }

        // With a null selection on a collection URI, SQLiteDatabase.delete removes every row of
        // the table and returns how many it removed.
        int affectedRows = db.delete(table, selection, selectionArgs);

        // Notification goes out whether or not any row was deleted.
        notifyChangeToUris(uris);

        return affectedRows;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    private static MatchUri toMatchUri(int uriMatchResult) {
        // UriMatcher.match returns -1 for a URI it does not recognise; that, or any other code
        // outside the enum range, becomes an IllegalStateException rather than an array index
        // error.
        if (uriMatchResult < 0 || uriMatchResult >= MatchUri.values().length) {
            throw new IllegalStateException("Could not match URI.");
        }
        return MatchUri.values()[uriMatchResult];
    }

    private void notifyChangeToUris(List<Uri> uriList) {
        final Context context = getContext();
        // When there is no context the loop is skipped; the database change has already been made
        // by then.
        if (context != null) {
            for (Uri uri : uriList) {
                // Passing null as the observer excludes no registered observer from the
                // notification.
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }
}
