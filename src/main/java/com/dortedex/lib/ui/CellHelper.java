package com.dortedex.lib.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Sizes grid cells from the display: 2 columns in portrait and 3 in landscape. A 1-pixel margin
 * sits on each side of every column, plus horizontalMargin.
 */
public class CellHelper {

	private static final int COLUMN_PIXEL_MARGIN = 1;
	private static final int PORTRAIT_COLUMN_COUNT = 2;
	private static final int LANDSCAPE_COLUMN_COUNT = 3;
	private static final float SNAPSHOT_HEIGHT_WIDTH_RATIO = 0.75f;
	private final Context context;
	private final int horizontalMargin;

	public CellHelper(Context context) {
		this(context, 0);
	}

	public CellHelper(Context context, int horizontalMargin) {
		this.context = context;
		this.horizontalMargin = horizontalMargin;
	}

	/**
	 * Calculates and returns the cell width for the current layout.
	 * 
	 * @return - the calculated cell width
	 */
	public int getCellWidth() {
		final boolean portrait = isPortrait();
		final int columns = portrait ? PORTRAIT_COLUMN_COUNT : LANDSCAPE_COLUMN_COUNT;
		final int margins = (columns + 1) * COLUMN_PIXEL_MARGIN + horizontalMargin;
		Point displaySize = getDisplayPixelSize();
		// Portrait takes the shorter display side and landscape the longer, so the width follows
		// the reported orientation.
		final int screenWidth = isPortrait() ? Math.min(displaySize.x, displaySize.y) : Math.max(displaySize.x, displaySize.y);

		// Integer division truncates before Math.round. For example, a 1080-pixel portrait width
		// with no extra margin gives (1080 - 3) / 2 = 538.
		return Math.round((screenWidth - margins) / (isPortrait() ? PORTRAIT_COLUMN_COUNT : LANDSCAPE_COLUMN_COUNT));
	}

	/**
	 * Calculates and returns the cell height for the current layout.
	 * 
	 * @return - the calculated cell height
	 */
	public int getCellHeight() {
		return Math.round(getCellWidth() * SNAPSHOT_HEIGHT_WIDTH_RATIO);
	}

	/**
	 * Returns the currently available display pixel size using the helper {@link DisplayMetrics} class.
	 * 
	 * @return the pixel size of the screen where current application is running
	 */
	private Point getDisplayPixelSize() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Returns whether the current orientation is portrait or not.
	 * 
	 * @return true if the current orientation is portrait, false if it isn't
	 */
	private boolean isPortrait() {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

}
