/*
 * Holds the site name shown on the site configuration screen and decides whether renaming is
 * supported. The constructor scans the site's cameras in the background and leaves the two Boolean
 * flags null until that scan ends; only after that can support be answered. updateCursor fills in
 * the name from the site loader's cursor, and each change is announced through data binding
 * notifications so bound views refresh.
 */
package com.dortedex.acc.configuration.site;

import android.database.Cursor;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import bolts.Task;

import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.https.DeviceHttpsCache;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.log.AxisLog;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * View model for site configuration data. Listens to cursor returning site information to keep own
 * model data in sync.
 */
public class SiteConfigurationViewModel extends BaseObservable implements CursorLoaderListener.CursorListener {
	private static final TunnelCamerasCache tunnelCamerasCache = TunnelCamerasCache.getInstance();
	private static final DeviceHttpsCache deviceHttpsCache = DeviceHttpsCache.getInstance();
	private final long siteBaseColumnId;
	private String siteName;
	/**
	 * Null means the background scan has not finished; both support getters and the clickable
	 * getter treat null as unknown.
	 */
	private Boolean containsTunnelCamera;
	private Boolean containsHttpsCamera;

	SiteConfigurationViewModel(long siteBaseColumnId) {
		this.siteName = "";
		this.siteBaseColumnId = siteBaseColumnId;
		Task.callInBackground(new Callable<Void>() {
			@Override
			public Void call() {
				// Both flags are assigned before notifying, so the notification always finds both
				// known.
				containsTunnelCamera = getSiteContainsTunnelCamera();
				containsHttpsCamera = getSiteContainsHttpsCamera();
				notifyPropertyChanged(29);
				return null;
			}
		});
	}

	Boolean isSiteNameConfigurationSupported() {
		if (containsTunnelCamera == null || containsHttpsCamera == null) {
			// Unable to determine support yet.
			return null;
		}
		// Example: a site with one tunnel camera gives false; a site with neither kind gives true.
		return !containsTunnelCamera && !containsHttpsCamera;
	}

	Boolean isCameraNameConfigurationSupported() {
		return isSiteNameConfigurationSupported();
	}


	@Override
	public void updateCursor(int loaderId, Cursor cursor) {
		// Only loader 2 carries the site row; other ids and null or closed cursors leave the name
		// unchanged.
		if (cursor != null && loaderId == 2 && !cursor.isClosed()) {
			cursor.moveToFirst();
			int baseIdColumn = cursor.getColumnIndex("_id");
			int siteNameColumn = cursor.getColumnIndex("name");
			String siteName = null;
			// An empty cursor, or a first row belonging to another site id, leaves siteName null,
			// which falls back to an empty string below.
			if (cursor.getCount() > 0 && cursor.getLong(baseIdColumn) == siteBaseColumnId) {
				siteName = cursor.getString(siteNameColumn);
			}
			if (siteName == null) {
				AxisLog.w("Could not find site name in database for id " + siteBaseColumnId);
				siteName = "";
			}
			this.siteName = siteName;
			notifyPropertyChanged(27);
		}
	}

	@Bindable
	public String getSiteName() {
		return siteName;
	}

	@Bindable
	public boolean getSiteNameConfigurationClickable() {
		return containsTunnelCamera != null && containsHttpsCamera != null;
	}

	/**
	 * @return true if the site contains any tunnel camera, otherwise false is returned.
	 */
	private boolean getSiteContainsTunnelCamera() {
		List<MyAxisCamera> myAxisCameras = MyAxisCamera.getAll(String.valueOf(siteBaseColumnId));
		for (MyAxisCamera camera : myAxisCameras) {
			if (tunnelCamerasCache.isTunnelCamera(camera.getSerialNumber())) {
				AxisLog.d("Site contains a tunnel camera.");
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the site contains any HTTPS camera (camera that has an https certificate and https port),
	 * otherwise false is returned.
	 */
	private boolean getSiteContainsHttpsCamera() {
		List<MyAxisCamera> myAxisCameras = MyAxisCamera.getAll(String.valueOf(siteBaseColumnId));
		for (MyAxisCamera camera : myAxisCameras) {
			String serialNumber = camera.getSerialNumber();
			// A camera counts only with both a stored certificate and a non-zero port; a
			// certificate with port 0 does not count.
			if (deviceHttpsCache.getHttpsCertificate(serialNumber) != null && deviceHttpsCache.getHttpsPort(serialNumber) != 0) {
				return true;
			}
		}
		return false;
	}
}
