/*
 * Holds the table, column and index names for the timebox and event tables, plus the content URIs
 * built from a provider authority. setContractUris must run before the getContentUri getters
 * return anything but null. Only the first call takes effect; a later call with another authority
 * is ignored. The event table also gets a second URI with a path segment that asks for a single
 * row.
 */
package com.dortedex.lib.timeline;

import android.net.Uri;

public class TimelineContract {

	/**
	 * Set once; its non-null value is what blocks later calls from rebuilding the URIs.
	 */
	private static String authority;

	public static void setContractUris(String authorityString) {
		if (authority == null) {
			authority = authorityString;
			Uri authorityUri = Uri.parse("content://" + authority);
			TimelineContract.TIMEBOX.setContentUri(authorityUri);
			EVENT.setContentUris(authorityUri);
		}
	}

	@SuppressWarnings("WeakerAccess")
	public static class TIMEBOX {

		public static final String TABLE = "time_box";
		public static final String SERIAL_NUMBER = "serial_number";
		public static final String VIDEO_SOURCE = "video_source";
		public static final String START_TIME = "start_time";
		public static final String END_TIME = "end_time";
		public static final String PARTIAL = "partial";

		/**
		 * Name of the unique index over start, end, serial number and video source.
		 */
		public static final String ALL_COLUMNS_INDEX = "timebox_all_columns_index";

		private static Uri CONTENT_URI;

		private static void setContentUri(Uri authorityUri) {
			TIMEBOX.CONTENT_URI = Uri.withAppendedPath(authorityUri, TIMEBOX.TABLE);
		}

		public static Uri getContentUri() {
			return TIMEBOX.CONTENT_URI;
		}

	}

	@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
	public static class EVENT {

		public static final String TABLE = "ui_event";
		public static final String TIMEBOX_ID = "timebox_id";
		public static final String START_TIME = "start_time";
		public static final String END_TIME = "end_time";
		public static final String HEIGHT = "height";
		public static final String ID = "id";
		public static final String FRAME_RATE = "frame_rate";
		public static final String METADATA = "metadata";
		public static final String WIDTH = "width";
		public static final String UI_TYPE = "ui_type";
		public static final String ORIGINAL_END_TIME = "original_end_time";
		public static final String ORIGINAL_START_TIME = "original_start_time";

		// Path segment appended to the event URI; the provider matches it and caps the query at
		// one row.
		public static final String LIMIT_ONE = "limit_one";

		private static Uri CONTENT_URI;
		private static Uri CONTENT_URI_LIMIT_ONE;

		private static void setContentUris(Uri authorityUri) {
			EVENT.CONTENT_URI = Uri.withAppendedPath(authorityUri, EVENT.TABLE);
			// Built from CONTENT_URI, so it must come after the line above.
			EVENT.CONTENT_URI_LIMIT_ONE = Uri.withAppendedPath(CONTENT_URI, LIMIT_ONE);
		}

		public static Uri getContentUri() {
			return EVENT.CONTENT_URI;
		}

		public static Uri getContentUriLimitOne() {
			return EVENT.CONTENT_URI_LIMIT_ONE;
		}

	}

}
