/*
 * Sizes grid cells for camera snapshots from the current display width and orientation. It uses
 * two columns in portrait and three in landscape, with one-pixel gaps between and beside the
 * columns, and makes the height three quarters of the width.
 */
package com.dortedex.acc.helpers;

import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.dortedex.acc.AccApplication;

public class CellHelper {
    private static final int PORTRAIT_COLUMN_COUNT = 2;
    private static final int LANDSCAPE_COLUMN_COUNT = 3;
    private static final int COLUMN_PIXEL_MARGIN = 1;
    private static final float SNAPSHOT_HEIGHT_WIDTH_RATIO = 0.75f;

    public int getCellWidth() {
        int columns = isPortrait() ? PORTRAIT_COLUMN_COUNT : LANDSCAPE_COLUMN_COUNT;
        int horizontalMarginsCount = columns + 1;
        int margin = horizontalMarginsCount * COLUMN_PIXEL_MARGIN;

        Point screenSize = getDisplayPixelSize();

        int screenWidth;
        if (isPortrait()) {
            // Taking the smaller or larger side keeps the width right whichever way the display
            // metrics report the rotation.
            screenWidth = Math.min(screenSize.x, screenSize.y);
        } else {
            screenWidth = Math.max(screenSize.x, screenSize.y);
        }
        // For a 1080x1920 portrait display: (1080 - 3) / 2 = 538.5, rounded to 539, which gives a
        // height of 404.
        return Math.round((screenWidth - margin) / (float) (isPortrait() ? PORTRAIT_COLUMN_COUNT : LANDSCAPE_COLUMN_COUNT));
    }

    public int getCellHeight() {
        return Math.round(getCellWidth() * SNAPSHOT_HEIGHT_WIDTH_RATIO);
    }

    public Point getCellSize() {
        return new Point(getCellWidth(), getCellHeight());
    }

    private Point getDisplayPixelSize() {
        DisplayMetrics metrics = AccApplication.getContext().getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    private boolean isPortrait() {
        return AccApplication.getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
    }
}
