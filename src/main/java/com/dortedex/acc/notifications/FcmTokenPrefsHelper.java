/*
 * Stores the FCM registration token under one key in the app's default SharedPreferences, looking
 * the preferences up again on every call.
 */
package com.dortedex.acc.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FcmTokenPrefsHelper {
    private static final String REGISTRATION_TOKEN = "registrationToken";
    private final Context context;

    public FcmTokenPrefsHelper(Context context) {
        this.context = context;
    }

    public String getToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no token was stored, or after resetToken.
        return prefs.getString(REGISTRATION_TOKEN, null);
    }

    public void setToken(String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs.edit()
                .putString(REGISTRATION_TOKEN, token)
                .apply();
    }

    public void resetToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .remove(REGISTRATION_TOKEN)
                .apply();
    }
}
