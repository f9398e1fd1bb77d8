/*
 * Static accessors for PTZ settings kept in a private SharedPreferences file: whether PTZ mode is
 * on (default true) and whether the PTZ info dialog should be shown. A static in-memory flag also
 * suppresses the dialog after it has been shown once. Listeners registered here are told about
 * changes to every key in that file, not just the PTZ mode key.
 */
package com.dortedex.acc.video;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;

public class PtzPrefsHelper {
    public static final String KEY_SETTING_PTZ_MODE = "setting_ptz_mode";
    /**
     * Read once when the class is initialized, so the application context must already exist by
     * then.
     */
    private static final boolean SHOW_PTZ_DIALOG_DEFAULT = AccApplication.getContext().getResources().getBoolean(R.bool.show_ptz_info_dialog_default);
    private static final String PTZ_PREFS_NAME = "ptz_prefs";
    private static final String SHOW_PTZ_INFO_DIALOG = "show_ptz_info_dialog";
    /**
     * Held only in memory and never persisted, so it starts false again whenever the class is
     * loaded anew, for example in a new process.
     */
    private static boolean hasShownPtzDialogThisSession = false;

    private PtzPrefsHelper() {}

    public static void setPtzMode(boolean isPtzMode){
        getPrefs().edit()
                .putBoolean(KEY_SETTING_PTZ_MODE, isPtzMode)
                .apply();
    }

    public static boolean usePtz() {
        return getPrefs().getBoolean(KEY_SETTING_PTZ_MODE, true);
    }

    public static void registerPtzPrefsListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterterPtzPrefsListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
    }

    /*package*/ static boolean shouldShowPtzInfoDialog() {
        boolean shouldShowDialog = getPrefs().getBoolean(SHOW_PTZ_INFO_DIALOG, SHOW_PTZ_DIALOG_DEFAULT);
        // Both conditions must hold: for example, a stored value of true combined with a dialog
        // already shown this session yields false.
        return shouldShowDialog && !hasShownPtzDialogThisSession;
    }

    /*package*/ static void setHasShownPtzDialogThisSession() {
        hasShownPtzDialogThisSession = true;
    }

    /*package*/ static void setShouldShowPtzInfoDialog(boolean show) {
        getPrefs().edit().putBoolean(SHOW_PTZ_INFO_DIALOG, show).apply();
    }

    private static SharedPreferences getPrefs() {
        return AccApplication.getContext().getSharedPreferences(PTZ_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
