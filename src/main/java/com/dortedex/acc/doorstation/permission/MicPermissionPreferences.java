/*
 * Keeps, in a private shared preferences file, whether the user has already decided about
 * microphone permission; the detector reads this flag to stop asking again.
 */
package com.dortedex.acc.doorstation.permission;

import android.content.Context;
import android.content.SharedPreferences;

public class MicPermissionPreferences {
    private static final String SHARED_PREFERENCES_NAME = "com_dortedex_acc_mic_permission_preferences";
    private static final String PERMISSION_DECISION_KEY = "permission_decision";

    private final SharedPreferences prefs;

    public MicPermissionPreferences(Context context) {
        prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() writes asynchronously, and a value that was never saved reads back as false.
     */
    public void setPermissionDecisionMade(boolean decisionMade) {
        prefs.edit().putBoolean(PERMISSION_DECISION_KEY, decisionMade).apply();
    }

    public boolean isPermissionDecisionMade() {
        return prefs.getBoolean(PERMISSION_DECISION_KEY, false);
    }
}
