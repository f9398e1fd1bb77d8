/*
 * Persists per-site multiview grid sizes for portrait and landscape, plus one global
 * high-resolution choice, in a plain preferences file. Each layout is stored as four integers
 * whose keys end with the site id. getLayout rebuilds a MultiviewLayoutConfig from them and fills
 * in defaults for any key not yet written.
 */
package com.dortedex.acc.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.security.PrefsHelper;

public class SettingsPrefsHelper extends PrefsHelper {
    private static final String SETTINGS_PREFS_NAME = "settings_prefs";
    /**
     * Each prefix has the site id appended, so site "7" keeps its portrait columns under
     * "layout_portrait_columns_7".
     */
    private static final String KEY_LAYOUT_PORTRAIT_COLUMNS = "layout_portrait_columns_";
    private static final String KEY_LAYOUT_PORTRAIT_ROWS = "layout_portrait_rows_";
    private static final String KEY_LAYOUT_LANDSCAPE_COLUMNS = "layout_landscape_columns_";
    private static final String KEY_LAYOUT_LANDSCAPE_ROWS = "layout_landscape_rows_";

    /**
     * With no saved layout, a site gets one column by four rows in portrait and two by two in
     * landscape.
     */
    private static final int DEFAULT_COLUMNS_PORTRAIT = 1;
    private static final int DEFAULT_ROWS_PORTRAIT = 4;
    private static final int DEFAULT_COLUMNS_LANDSCAPE = 2;
    private static final int DEFAULT_ROWS_LANDSCAPE = 2;

    private static final String KEY_SESSION_SETTING_HIGH_RESOLUTION = "session_setting_high_resolution";

    public SettingsPrefsHelper(Context context) {
        super(context, SETTINGS_PREFS_NAME);
    }

    public void setUseHighResolution(boolean useHigh) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_SESSION_SETTING_HIGH_RESOLUTION, useHigh);
        editor.apply();
    }

    public boolean useHighResolution() {
        // Stays false until setUseHighResolution has been called with true.
        return prefs.getBoolean(KEY_SESSION_SETTING_HIGH_RESOLUTION, false);
    }

    public void setLayout(String siteId, MultiviewLayoutConfig layoutConfig) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(KEY_LAYOUT_PORTRAIT_COLUMNS + siteId, layoutConfig.getColumns(Configuration.ORIENTATION_PORTRAIT));
        editor.putInt(KEY_LAYOUT_PORTRAIT_ROWS + siteId, layoutConfig.getRows(Configuration.ORIENTATION_PORTRAIT));
        editor.putInt(KEY_LAYOUT_LANDSCAPE_COLUMNS + siteId, layoutConfig.getColumns(Configuration.ORIENTATION_LANDSCAPE));
        editor.putInt(KEY_LAYOUT_LANDSCAPE_ROWS + siteId, layoutConfig.getRows(Configuration.ORIENTATION_LANDSCAPE));

        // apply writes all four values in one asynchronous batch; a read right after this call
        // already sees the new layout in memory.
        editor.apply();
    }

    public MultiviewLayoutConfig getLayout(String siteId) {
        // Each value falls back to its own default, so a site with only some keys stored gets a
        // mix of saved and default sizes.
        int portraitColumns = prefs.getInt(KEY_LAYOUT_PORTRAIT_COLUMNS + siteId, DEFAULT_COLUMNS_PORTRAIT);
        int portraitRows = prefs.getInt(KEY_LAYOUT_PORTRAIT_ROWS + siteId, DEFAULT_ROWS_PORTRAIT);
        int landscapeColumns = prefs.getInt(KEY_LAYOUT_LANDSCAPE_COLUMNS + siteId, DEFAULT_COLUMNS_LANDSCAPE);
        int landscapeRows = prefs.getInt(KEY_LAYOUT_LANDSCAPE_ROWS + siteId, DEFAULT_ROWS_LANDSCAPE);

        return new MultiviewLayoutConfig(portraitColumns, portraitRows,
                landscapeColumns, landscapeRows);
    }
}
