/*
 * Static read access to the user's data-collection consent, outside the settings screen. The key
 * and its default are resolved from resources, so the screen and this reader share one key string.
 */
package com.dortedex.acc.privacy;

import android.content.SharedPreferences;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;

/**
 * Helper class for handling privacy settings.
 */
public class PrivacyPrefsHelper {

    static final String PRIVACY_PREFS_NAME = "privacy_prefs";

    /**
     * Resolved when the class loads, so AccApplication's context must already exist the first time
     * this class is touched.
     */
    static final String DATA_COLLECTION_ALLOWED =
            AccApplication.getContext().getString(R.string.data_collection_allowed_key);
    private static final boolean DATA_COLLECTION_ALLOWED_DEFAULT =
            AccApplication.getContext().getResources().getBoolean(R.bool.data_collection_allowed_default);

    /**
     * Returns the resource default until the user has toggled the switch at least once.
     */
    public static boolean isDataCollectionAllowed() {
        return getPrefs().getBoolean(DATA_COLLECTION_ALLOWED, DATA_COLLECTION_ALLOWED_DEFAULT);
    }

    private static SharedPreferences getPrefs() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
        return AccApplication.getContext().getSharedPreferences(PRIVACY_PREFS_NAME, 0);
    }

    private PrivacyPrefsHelper() {}
}
