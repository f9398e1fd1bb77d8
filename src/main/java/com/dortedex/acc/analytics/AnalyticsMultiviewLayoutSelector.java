/*
 * Records a multiview layout change as one event. It carries the camera count plus the grid's
 * column and row counts for both portrait and landscape, read from the given layout config.
 */
package com.dortedex.acc.analytics;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.os.Bundle;

import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.multiview.MultiviewLayoutConfig;

public class AnalyticsMultiviewLayoutSelector {

    private static class Params {
        static final String NBR_OF_CAMERAS = "nbr_of_cameras";
        static final String PORTRAIT_COLUMNS = "portrait_columns";
        static final String PORTRAIT_ROWS = "portrait_rows";
        static final String LANDSCAPE_COLUMNS = "landscape_columns";
        static final String LANDSCAPE_ROWS = "landscape_rows";
    }

    public static void logChangedLayout(int cameraCount, MultiviewLayoutConfig layoutConfig) {
        Bundle layoutChangedParams = new Bundle();
        layoutChangedParams.putInt(Params.NBR_OF_CAMERAS, cameraCount);
        // Both orientations are recorded whatever the screen shows, because the config answers for
        // each one separately. Example: a layout with 2 columns and 2 rows in portrait and 4
        // columns and 1 row in landscape logs 2, 2, 4, 1 under the four keys.
        layoutChangedParams.putInt(Params.PORTRAIT_COLUMNS, layoutConfig.getColumns(ORIENTATION_PORTRAIT));
        layoutChangedParams.putInt(Params.PORTRAIT_ROWS, layoutConfig.getRows(ORIENTATION_PORTRAIT));
        layoutChangedParams.putInt(Params.LANDSCAPE_COLUMNS, layoutConfig.getColumns(ORIENTATION_LANDSCAPE));
        layoutChangedParams.putInt(Params.LANDSCAPE_ROWS, layoutConfig.getRows(ORIENTATION_LANDSCAPE));
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.MULTIVIEW, AccEvent.LAYOUT_CHANGED,
                layoutChangedParams, EventType.INFO);
    }

    private AnalyticsMultiviewLayoutSelector() { }
}
