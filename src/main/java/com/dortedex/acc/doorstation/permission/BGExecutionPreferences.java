/*
 * Stores, in a named shared preferences file, whether the user has already decided about
 * background execution restrictions.
 */
package com.dortedex.acc.doorstation.permission;

import android.content.Context;

import com.dortedex.lib.security.PrefsHelper;

public class BGExecutionPreferences extends PrefsHelper {

    private static final String SHARED_PREFERENCES_NAME = "com_dortedex_acc_bg_execution_preferences";
    private static final String SHOW_DIALOG_DECISION_KEY = "show_dialog_decision";

    public BGExecutionPreferences(Context context) {
        super(context, SHARED_PREFERENCES_NAME);
    }

    public void setDecisionMade(boolean decisionMade) {
        prefs.edit().putBoolean(SHOW_DIALOG_DECISION_KEY, decisionMade).apply();
    }

    /**
     * Defaults to false when nothing has been saved, so a fresh install counts as undecided.
     */
    public boolean isDecisionMade() {
        return prefs.getBoolean(SHOW_DIALOG_DECISION_KEY, false);
    }
}
