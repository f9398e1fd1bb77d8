/*
 * Stores the app's last recorded version code and two host strings in a plain preferences file
 * named by APP_PREFS_NAME. Each value is written with an asynchronous apply, so setters return
 * before the data reaches disk.
 */
package com.dortedex.acc.helpers;

import android.content.Context;

import com.dortedex.lib.security.PrefsHelper;

public class AppPrefsHelper extends PrefsHelper {
    private static final String APP_PREFS_NAME = "app_prefs_file";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_SITE_RESOURCES_ACCWS_HOST = "accwsHost";
    private static final String KEY_SITE_RESOURCES_OAUTH_HOST = "oAuthHost";
    /**
     * Returned by getVersionCode when no code was ever stored, so callers can tell a first run
     * from a real stored code.
     */
    private static final int NO_VERSION_CODE = -1;

    public AppPrefsHelper(Context context) {
        super(context, APP_PREFS_NAME);
    }

    public void setVersionCode(int versionCode) {
        prefs.edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    public int getVersionCode() {
        return prefs.getInt(KEY_VERSION_CODE, NO_VERSION_CODE);
    }

    public void setAccwsHost(String host) {
        // A null host deletes the key instead of storing null, so the getter then falls back to
        // its null default.
        if (host == null) {
            removeAsync(KEY_SITE_RESOURCES_ACCWS_HOST);
        } else {
            prefs.edit().putString(KEY_SITE_RESOURCES_ACCWS_HOST, host).apply();
        }
    }

    public String getAccwsHost() {
        return prefs.getString(KEY_SITE_RESOURCES_ACCWS_HOST, null);
    }

    public void setOauthHost(String host) {
        if (host == null) {
            removeAsync(KEY_SITE_RESOURCES_OAUTH_HOST);
        } else {
            prefs.edit().putString(KEY_SITE_RESOURCES_OAUTH_HOST, host).apply();
        }
    }

    public String getOauthHost() {
        return prefs.getString(KEY_SITE_RESOURCES_OAUTH_HOST, null);
    }
}
