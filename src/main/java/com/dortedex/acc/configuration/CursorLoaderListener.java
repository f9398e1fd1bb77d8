/*
 * Builds CursorLoaders against the app's content provider for the loader ids declared here,
 * reading each query's arguments from the Bundle given when the loader is started. Every finished
 * cursor, tagged with its loader id, goes to all registered CursorListeners, and a reset sends
 * null under the same id. This lets one callback object feed several consumers, which tell cursors
 * apart by id; CameraListAdapter, for example, uses ids 0, 6 and 7.
 */
package com.dortedex.acc.configuration;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortedex.acc.database.Contract;
import com.dortedex.acc.enums.ConnectionStatus;

import java.util.Collections;
import java.util.List;

public class CursorLoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String MY_AXIS_CAMERA_BASE_COLUMN_ID_ARGUMENT = "my_axis_camera_base_column_id";
	public static final String SITE_BASE_COLUMN_ID_ARGUMENT = "site_id";
	public static final String ALL_CAMERAS_FOUND_ON_TV = "ALL_CAMERAS_FOUND_ON_TV";
	/**
	 * Loader ids; listeners receive them back through updateCursor to tell which query a cursor
	 * answers.
	 */
	public static final int ALL_CAMERAS_FOR_SITE_LOADER = 0;
	public static final int SINGLE_CAMERA_LOADER = 1;
	public static final int SITE_LOADER = 2;
	public static final int ALL_SITES_LOADER = 3;
	public static final int STREAMING_PROFILE_LOADER = 4;
	public static final int CAMERA_PARAMETER_LOADER = 5;
	public static final int ALL_CAMERAS_PARAMETER_LOADER = 6;
	public static final int ALL_CAMERAS_FROM_SITE_ON_TV_LOADER = 7;
	//loader with arguments, defines
	public static final String CAMERA_SERIAL_NUMBER = "CAMERA_SERIAL_NUMBER";
	public static final String CAMERA_VIDEO_SOURCE_INDEX = "CAMERA_VIDEO_SOURCE_INDEX";
	public static final String STREAM_PROFILE_TYPE = "STREAM_PROFILE_TYPE";

	private final Context context;
	private final List<CursorListener> cursorListeners;

	/**
	 * The singleton list cannot be changed, so the listener set is fixed at construction.
	 */
	public CursorLoaderListener(final Context context, final CursorListener cursorListener) {
		this(context, Collections.singletonList(cursorListener));
	}

	public CursorLoaderListener(final Context context, final List<CursorListener> cursorListeners) {
		this.context = context;
		// Stores the given list by reference, and onLoadFinished iterates over it.
		this.cursorListeners = cursorListeners;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Every case except ALL_SITES_LOADER and ALL_CAMERAS_PARAMETER_LOADER reads the bundle, so
		// only those two can be started without one.
		switch (id) {
			case ALL_CAMERAS_FOR_SITE_LOADER:
				long siteId = bundle.getLong(SITE_BASE_COLUMN_ID_ARGUMENT);
				return new CursorLoader(
						context,
						Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI,
						null,
						"site_id = ?",
						new String[] { String.valueOf(siteId) },
						null
				);

			case ALL_CAMERAS_FROM_SITE_ON_TV_LOADER:
				siteId = bundle.getLong(SITE_BASE_COLUMN_ID_ARGUMENT);
				// Example: site 5 with serials {"A","B"} yields "site_id = ?  AND serial_number IN
				// (?, ?) AND connection_status = …" with arguments ["5","A","B"]; serials are
				// bound as arguments, not spliced into the SQL.
				String[] devicesFoundOnTv = bundle.getStringArray(ALL_CAMERAS_FOUND_ON_TV);
				// site id first, then one argument per serial number
				String[] selectionArguments = new String[devicesFoundOnTv.length + 1];
				selectionArguments[0] = String.valueOf(siteId);
				System.arraycopy(devicesFoundOnTv, 0, selectionArguments, 1, devicesFoundOnTv.length);
				String serialNumbers = serialNumberStringFromDeviceArray(devicesFoundOnTv);
				String SQL_SERIAL_NUMBER_SELECTION = "serial_number IN (" + serialNumbers + ")";
				String selection = "site_id = ?  AND " + SQL_SERIAL_NUMBER_SELECTION + " AND connection_status = " + ConnectionStatus.CONNECTED.getValue();
				return new CursorLoader(
						context,
						Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI,
						null,
						selection,
						selectionArguments,
						null
				);

			case SINGLE_CAMERA_LOADER:
				long baseId = bundle.getLong(MY_AXIS_CAMERA_BASE_COLUMN_ID_ARGUMENT);
				// Selects one row by appending the base id to the camera URI.
				return new CursorLoader(
						context,
						ContentUris.withAppendedId(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, baseId),
						null,
						null,
						null,
						null
				);

			case SITE_LOADER:
				baseId = bundle.getLong(SITE_BASE_COLUMN_ID_ARGUMENT);
				return new CursorLoader(
						context,
						ContentUris.withAppendedId(Contract.SITE.CONTENT_URI, baseId),
						null,
						null,
						null,
						null
				);

			case ALL_SITES_LOADER:
				return new CursorLoader(
						context,
						Contract.SITE.CONTENT_URI,
						null,
						null,
						null,
						null
				);
			case STREAMING_PROFILE_LOADER:
				String serialNumber = bundle.getString(CAMERA_SERIAL_NUMBER);
				// Bundle.getInt returns 0 for a missing key, so an absent index queries video
				// source 0.
				String videoSourceIndex = String.valueOf(bundle.getInt(CAMERA_VIDEO_SOURCE_INDEX));
				String streamProfileType = bundle.getString(STREAM_PROFILE_TYPE);

				String where = "serial_number= ? AND video_source= ? AND type= ? ";
				String[] args = new String[]{serialNumber, videoSourceIndex, streamProfileType};

				return new CursorLoader(
						context,
						Contract.STREAM_PROFILE.CONTENT_URI,
						null,
						where,
						args,
						null
				);
			case CAMERA_PARAMETER_LOADER:
				String serial = bundle.getString(CAMERA_SERIAL_NUMBER);
				// Only this loader checks its argument; the other cases pass along whatever the
				// bundle returns.
				if (serial == null) {
					throw new IllegalArgumentException("No serialnumber specified for CAMERA_PARAMETER_LOADER");
				}

				String WHERE = "serial_number = ?";
				String[] ARGS = new String[] { serial };

				return new CursorLoader(
						context,
						Contract.DEVICE_PARAM.CONTENT_URI,
						null,
						WHERE,
						ARGS,
						null
				);
			case ALL_CAMERAS_PARAMETER_LOADER: {
				// No selection, so it loads parameter rows for every device; CameraListAdapter
				// scans them for model names.
				return new CursorLoader(
						context,
						Contract.DEVICE_PARAM.CONTENT_URI,
						null,
						null,
						null,
						null
				);
			}
			default:
				throw new IllegalArgumentException("Unknown loader id.");
		}
	}

	// one "?" placeholder per serial number
	private String serialNumberStringFromDeviceArray(String[] devices){
		// An empty array yields "", and three devices yield "?, ?, ?".
		String sqlSelection = "";
		if (devices.length > 0) {
			sqlSelection = TextUtils.join(", ", Collections.nCopies(devices.length, "?"));
		}
		return sqlSelection;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The same cursor goes to each listener in list order.
		for (CursorListener cursorListener : cursorListeners) {
			cursorListener.updateCursor(loader.getId(), cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// null tells listeners the previous cursor for this id is no longer valid.
		for (CursorListener cursorListener : cursorListeners) {
			cursorListener.updateCursor(loader.getId(), null);
		}
	}

	public interface CursorListener {
		void updateCursor(int loaderId, Cursor cursor);
	}
}
