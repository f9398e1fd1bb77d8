/*
 * Privacy settings list, stored in the privacy shared-preferences file that PrivacyPrefsHelper
 * reads. Toggling the data-collection switch turns analytics collection on or off at once and logs
 * the choice. Tapping the licence entry opens the licences screen. The click always falls through
 * to the base handler, so the preference library still performs its own handling.
 */
package com.dortedex.acc.privacy;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.dortedex.acc.R;
import com.dortedex.acc.analytics.AnalyticsPrivacyPrefs;
import com.dortedex.acc.licenses.LicensesActivity;
import com.dortedex.lib.analytics.DataAnalyticsManager;

/**
 * This is the fragment responsible for displaying details of privacy
 * preference.
 */
public class PrivacyPreferenceFragment extends PreferenceFragmentCompat {

    public static final String TAG = "PRIVACY_PREFERENCE_FRAGMENT";

    private static final String EULA_PREFERENCE_KEY = "eula_preference";

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Must be set before addPreferencesFromResource so the switch reads and writes the same
        // file PrivacyPrefsHelper reads, not the default preferences.
        getPreferenceManager().setSharedPreferencesName(PrivacyPrefsHelper.PRIVACY_PREFS_NAME);
        addPreferencesFromResource(R.xml.preference_screen_privacy);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        final String key = preference.getKey();

        // Calls equals on the clicked key, so every preference on the screen is expected to have a
        // key.
        if (key.equals(PrivacyPrefsHelper.DATA_COLLECTION_ALLOWED)) {

            // By the time the click arrives the switch has already flipped, so isChecked is the
            // new value.
            SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat) preference;
            handlePrivacyPref(switchPref.isChecked());

        } else if (key.equals(EULA_PREFERENCE_KEY)){
            FragmentActivity activity = getActivity();
            Intent intent = new Intent(activity, LicensesActivity.class);
            startActivity(intent);
        }
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Applies the choice to the analytics manager at once and records the change; the stored value
     * itself is persisted by the switch preference.
     */
    private void handlePrivacyPref(boolean enabled) {
        DataAnalyticsManager.getInstance().enable(enabled);
        AnalyticsPrivacyPrefs.logPrivacyPref(enabled);
    }
}
