/*
 * Stores a single InstallationStatus in a named SharedPreferences file as Base64 text of a
 * marshalled Parcel. setInstallationStatus writes the status with writeParcelable and encodes the
 * bytes; getInstallationStatus decodes and unmarshals them, and any missing or unreadable value
 * yields the shared default status.
 */
package com.dortedex.acc.setup.installation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.security.PrefsHelper;

import java.util.Collections;

class InstallServicePrefsHelper extends PrefsHelper {

  /**
   * One shared instance, with task DONE and zero progress, is returned on every fallback.
   */
  private static final InstallationStatus EMPTY_INSTALLATION_STATUS = new InstallationStatus("", InstallationTask.DONE, 0, Collections.emptyList());
  private static final String KEY_INSTALLATION_STATUS = "installation_status";
  private static final String SETTINGS_PREFS_NAME = "install_service_prefs";

  InstallServicePrefsHelper(Context context) {
    super(context, SETTINGS_PREFS_NAME);
  }

  InstallationStatus getInstallationStatus() {
    // A null default separates a key that was never written from one holding a stored value.
    final String value = prefs.getString(KEY_INSTALLATION_STATUS, null);
    if (value == null) {
      AxisLog.i("Installation status not found in shared preferences, using default status");
      return EMPTY_INSTALLATION_STATUS;
    }
    final InstallationStatus result = stringToParcelable(value, InstallationStatus.class);
    if (result != null) {
      AxisLog.i("Read installation status from shared preferences: " + result);
      return result;
    } else {
      AxisLog.i("Installation status could not be parsed in shared preferences, using default status");
      return EMPTY_INSTALLATION_STATUS;
    }
  }

  void setInstallationStatus(InstallationStatus status) {
    AxisLog.d("Wrote installation status to shared preferences: " + status);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString(KEY_INSTALLATION_STATUS, parcelableToString(status));
    // apply commits in the background, but later reads through the same prefs already see the
    // change.
    edit.apply();
  }

  void removeInstallationStatus() {
    AxisLog.d("Clearing installation from shared preferences");
    SharedPreferences.Editor edit = prefs.edit();
    edit.remove(KEY_INSTALLATION_STATUS);
    edit.apply();
  }

  <T extends Parcelable> T stringToParcelable(String value, Class<T> type) {
    // Reverses parcelableToString. Returns null, rather than throwing, when Base64 decoding or
    // parcel reading fails, and getInstallationStatus turns that null into the default status.
    byte[] bytes;
    try {
      bytes = Base64.decode(value, 0);
    } catch (IllegalArgumentException e) {
      AxisLog.e("Failed to base-64 decode object from shared preferences");
      AxisLog.exceptionWithStackTrace(e);
      return null;
    }
    final Parcel parcel = Parcel.obtain();
    try {
      parcel.unmarshall(bytes, 0, bytes.length);
      // unmarshall leaves the read position at the end, so it must be reset to 0 before reading.
      parcel.setDataPosition(0);
      @SuppressWarnings("unchecked") final T result =
          (T) parcel.readParcelable(type.getClassLoader());
      return result;
    } catch (Exception e) {
      AxisLog.e("Failed to read parcelled object from shared preferences");
      AxisLog.exceptionWithStackTrace(e);
      return null;
    } finally {
      // The pooled Parcel is recycled on every path, including the one that returns null.
      parcel.recycle();
    }
  }

  private static String parcelableToString(Parcelable parcelable) {
    final Parcel parcel = Parcel.obtain();
    try {
      // writeParcelable stores the class name ahead of the data, which readParcelable needs to
      // recreate the object with the given class loader.
      parcel.writeParcelable(parcelable, 0);
      parcel.setDataPosition(0);
      final byte[] bytes = parcel.marshall();
      // Flag 0 is Base64.DEFAULT, which may insert line breaks; decoding with the same flag
      // accepts them.
      return Base64.encodeToString(bytes, 0);
    } finally {
      parcel.recycle();
    }
  }
}
