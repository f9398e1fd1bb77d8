/*
 * Serves an SQLite database of timeboxes and events through the ContentProvider interface. Each
 * table can be addressed as a whole, one row can be addressed by _ID, and events also have a
 * one-row query. Every operation decodes the URI into a MatchUri to choose the table; for by-id
 * URIs the caller's selection is replaced by an _ID match on the last path segment. onCreate
 * registers the contract URIs and the matcher under the authority formed by the package name plus
 * ".timeline". Query, insert and update are synchronized; delete is not.
 */
package com.dortedex.lib.timeline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dortedex.lib.log.AxisLog;

/**
 * Data provider for the UI. Handles reads, writes and updates of
 * timeboxes and events.
 */
public class TimelineProvider extends ContentProvider {

	/**
	 * The registered codes are MatchUri ordinals, turned back into enum values by
	 * toMatchUri.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(0);

	/**
	 * Created in onCreate; its databases open on first use in each operation.
	 */
	private CameraEventDatabaseHelper dbHelper;

	/**
	 * Both registration and decoding use ordinal(), so the codes stay consistent if constants are
	 * reordered.
	 */
	private enum MatchUri {
		TIME_BOX,
		TIME_BOX_ID,
		CAMERA_EVENT,
		CAMERA_EVENT_ID,
		CAMERA_EVENT_LIMIT_ONE
	}

	private static final String AUTHORITY_SUFFIX = ".timeline";

	private static final String SORT_ORDER_ASCENDING = "ASC";

	/**
	 * Contract URIs and matcher entries both come from getAuthority, so the URIs handed out match
	 * what the matcher accepts.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new CameraEventDatabaseHelper(getContext());
		TimelineContract.setContractUris(getAuthority());
		setupUriMatcher();
		return true;
	}

	/**
	 * Table URIs default to ascending _ID order when no sort is given; by-id URIs keep the
	 * caller's sort. A URI that matches nothing throws IllegalStateException, not a null cursor.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
									 String sortOrder) {
		Cursor result;
		String limit = null;
		String tableName;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		switch(toMatchUri(uriMatcher.match(uri))) {
			case TIME_BOX:
				tableName = TimelineContract.TIMEBOX.TABLE;
				if (TextUtils.isEmpty(sortOrder)) {
					sortOrder = BaseColumns._ID + " " + SORT_ORDER_ASCENDING;
				}
				break;

			case TIME_BOX_ID:
				tableName = TimelineContract.TIMEBOX.TABLE;
				// The "/#" pattern guarantees a numeric last segment; any selection the caller
				// passed is discarded.
				selection = BaseColumns._ID + " = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				break;

			case CAMERA_EVENT:
				tableName = TimelineContract.EVENT.TABLE;
				if (TextUtils.isEmpty(sortOrder)) {
					sortOrder = BaseColumns._ID + " " + SORT_ORDER_ASCENDING;
				}
				break;

			case CAMERA_EVENT_ID:
				tableName = TimelineContract.EVENT.TABLE;
				selection = BaseColumns._ID + " = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				break;

			case CAMERA_EVENT_LIMIT_ONE:
				tableName = TimelineContract.EVENT.TABLE;
				if (TextUtils.isEmpty(sortOrder)) {
					sortOrder = BaseColumns._ID + " " + SORT_ORDER_ASCENDING;
				}
				// Passed as the LIMIT clause, so at most one row comes back, the first in sort
				// order.
				limit = "1";
				break;

			default:
				throw new IllegalStateException("Could not match URI.");
		}
		// No GROUP BY or HAVING is used.
		result = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, limit);
		return result;
	}

	/**
	 * Only table URIs are accepted. The result is the given URI plus the new row id, e.g. a new
	 * row 42 gives ".../time_box/42". Inserting a duplicate timebox breaks its UNIQUE constraint,
	 * so insert returns -1 and the result is null. A duplicate event replaces the older row
	 * because of ON CONFLICT REPLACE.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Uri newUri;
		String tableName;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (toMatchUri(uriMatcher.match(uri))) {
			case TIME_BOX:
				tableName = TimelineContract.TIMEBOX.TABLE;
				break;

			case CAMERA_EVENT:
				tableName = TimelineContract.EVENT.TABLE;
				break;

			default:
				throw new IllegalStateException("Could not match URI.");
		}
		long newRowId = db.insert(tableName, null, values);
		if (newRowId == -1) {
			newUri = null;
		} else {
			newUri = Uri.withAppendedPath(uri, Long.toString(newRowId));
		}
		return newUri;
	}

	/**
	 * Table URIs use the caller's selection and by-id URIs replace it; returns the number of rows
	 * changed.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tableName;
		switch (toMatchUri(uriMatcher.match(uri))) {
			case TIME_BOX:
				tableName = TimelineContract.TIMEBOX.TABLE;
				break;

			case TIME_BOX_ID:
				tableName = TimelineContract.TIMEBOX.TABLE;
				selection = BaseColumns._ID + " = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				break;

			case CAMERA_EVENT:
				tableName = TimelineContract.EVENT.TABLE;
				break;

			case CAMERA_EVENT_ID:
				tableName = TimelineContract.EVENT.TABLE;
				selection = BaseColumns._ID + " = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				break;

			default:
				throw new IllegalStateException("Could not match URI.");
		}
		return db.update(tableName, values, selection, selectionArgs);
	}

	/**
	 * With foreign keys on, deleting timebox rows also deletes their events through ON DELETE
	 * CASCADE.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tableName;
		switch (toMatchUri(uriMatcher.match(uri))) {
			case TIME_BOX:
				tableName = TimelineContract.TIMEBOX.TABLE;
				break;

			case TIME_BOX_ID:
				tableName = TimelineContract.TIMEBOX.TABLE;
				selection = BaseColumns._ID + " = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				break;

			case CAMERA_EVENT:
				tableName = TimelineContract.EVENT.TABLE;
				break;

			case CAMERA_EVENT_ID:
				tableName = TimelineContract.EVENT.TABLE;
				selection = BaseColumns._ID + " = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				break;

			default:
				throw new IllegalStateException("Could not match URI.");
		}
		return db.delete(tableName, selection, selectionArgs);
	}

	/**
	 * No MIME type is reported for any URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * UriMatcher gives -1 for no match, which fails the range check and throws.
	 */
	private static MatchUri toMatchUri(int uriMatchResult) {
		if (uriMatchResult < 0 || uriMatchResult >= MatchUri.values().length) {
			throw new IllegalStateException("Could not match URI.");
		}
		return MatchUri.values()[uriMatchResult];
	}

	/**
	 * "#" matches only digits, so the literal limit_one segment cannot be taken for an event id.
	 */
	private void setupUriMatcher() {
		uriMatcher.addURI(getAuthority(), TimelineContract.TIMEBOX.TABLE, MatchUri.TIME_BOX.ordinal());
		uriMatcher.addURI(getAuthority(), TimelineContract.TIMEBOX.TABLE + "/#", MatchUri.TIME_BOX_ID.ordinal());
		uriMatcher.addURI(getAuthority(), TimelineContract.EVENT.TABLE, MatchUri.CAMERA_EVENT.ordinal());
		uriMatcher.addURI(getAuthority(), TimelineContract.EVENT.TABLE + "/#", MatchUri.CAMERA_EVENT_ID.ordinal());
		uriMatcher.addURI(getAuthority(), TimelineContract.EVENT.TABLE + "/" + TimelineContract.EVENT.LIMIT_ONE,
				MatchUri.CAMERA_EVENT_LIMIT_ONE.ordinal());
	}

	private String getAuthority() {
		return getContext().getPackageName() + AUTHORITY_SUFFIX;
	}

	private static final class CameraEventDatabaseHelper extends SQLiteOpenHelper {

		private static final String DB_NAME = "TimelineProviderDatabase";
		/**
		 * Raising this triggers onUpgrade, which drops all stored data.
		 */
		private static final int DB_VERSION = 5;
		/**
		 * The UNIQUE constraint has no conflict clause, so a duplicate start, end, serial and
		 * source row aborts the insert.
		 */
		private static final String SQL_CREATE_TIME_BOX_TABLE =
				"CREATE TABLE " + TimelineContract.TIMEBOX.TABLE + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TimelineContract.TIMEBOX.START_TIME + " LONG, "
				+ TimelineContract.TIMEBOX.END_TIME + " LONG, "
				+ TimelineContract.TIMEBOX.SERIAL_NUMBER + " TEXT, "
				+ TimelineContract.TIMEBOX.VIDEO_SOURCE + " INTEGER, "
				+ TimelineContract.TIMEBOX.PARTIAL + " INTEGER"
				+ ", UNIQUE (" + TimelineContract.TIMEBOX.START_TIME + ", " + TimelineContract.TIMEBOX.END_TIME
				+ ", " + TimelineContract.TIMEBOX.SERIAL_NUMBER + ", " + TimelineContract.TIMEBOX.VIDEO_SOURCE
				+ ")" + ")";

		/**
		 * Events are unique per start time, id and timebox; a duplicate replaces the old row.
		 * Changes to a timebox _ID or its deletion cascade to its events.
		 */
		private static final String SQL_CREATE_CAMERA_EVENT_TABLE =
				"CREATE TABLE " + TimelineContract.EVENT.TABLE + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TimelineContract.EVENT.TIMEBOX_ID + " INTEGER, "
				+ TimelineContract.EVENT.ID + " TEXT, "
				+ TimelineContract.EVENT.ORIGINAL_START_TIME + " LONG, "
				+ TimelineContract.EVENT.ORIGINAL_END_TIME + " LONG, "
				+ TimelineContract.EVENT.START_TIME + " LONG, "
				+ TimelineContract.EVENT.END_TIME + " LONG, "
				+ TimelineContract.EVENT.UI_TYPE + " TEXT, "
				+ TimelineContract.EVENT.METADATA + " TEXT, "
				+ TimelineContract.EVENT.WIDTH + " INTEGER, "
				+ TimelineContract.EVENT.HEIGHT + " INTEGER, "
				+ TimelineContract.EVENT.FRAME_RATE + " INTEGER"
				+ ", UNIQUE (" + TimelineContract.EVENT.START_TIME
				+ ", " + TimelineContract.EVENT.ID
				+ ", " + TimelineContract.EVENT.TIMEBOX_ID + ") ON CONFLICT REPLACE"
				+ ", FOREIGN KEY (" + TimelineContract.EVENT.TIMEBOX_ID + ") REFERENCES "
				+ TimelineContract.TIMEBOX.TABLE + "(" + BaseColumns._ID + ")"
				+ " ON UPDATE CASCADE"
				+ " ON DELETE CASCADE "
				+ ")";

		/**
		 * Same columns as the table's UNIQUE constraint.
		 */
		private static final String SQL_CREATE_TIMEBOX_ALL_COLUMNS_INDEX = "CREATE UNIQUE INDEX "
				+ TimelineContract.TIMEBOX.ALL_COLUMNS_INDEX + " ON " + TimelineContract.TIMEBOX.TABLE + " ("
				+ TimelineContract.TIMEBOX.START_TIME + ", "
				+ TimelineContract.TIMEBOX.END_TIME + ", "
				+ TimelineContract.TIMEBOX.SERIAL_NUMBER + ", "
				+ TimelineContract.TIMEBOX.VIDEO_SOURCE
				+ ")";

		CameraEventDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_TIME_BOX_TABLE);
			db.execSQL(SQL_CREATE_CAMERA_EVENT_TABLE);
			db.execSQL(SQL_CREATE_TIMEBOX_ALL_COLUMNS_INDEX);
		}

		/**
		 * Ignores both version numbers: each table and the index is dropped and then rebuilt
		 * empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			AxisLog.i("Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + TimelineContract.TIMEBOX.TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TimelineContract.EVENT.TABLE);
			db.execSQL("DROP INDEX IF EXISTS " + TimelineContract.TIMEBOX.ALL_COLUMNS_INDEX);
			onCreate(db);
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

}
