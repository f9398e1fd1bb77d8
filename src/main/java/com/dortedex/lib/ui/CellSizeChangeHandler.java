package com.dortedex.lib.ui;

import android.app.Application;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Class keeping track of the changes in the layout size, so that the listeners are able to react to the size change like
 * resizing image views properly.
 */
public class CellSizeChangeHandler {

	/**
	 * All state is static, so a single layout size and a single listener are shared by the whole
	 * app.
	 */
	private static final int LANDSCAPE_ROW_COUNT = 2;
	private static final int PORTRAIT_ROW_COUNT = 4;
	private static final int LANDSCAPE_COLUMN_COUNT = 4;
	private static final int PORTRAIT_COLUMN_COUNT = 2;
	private static final int COLUMN_PIXEL_MARGIN = 1;
	private static CellSizeChangeListener sizeChangeListener;
	private static int layoutWidth;
	private static int layoutHeight;
	private static Application context;

	/**
	 * Interface to be implemented by any class that want's to react when the layout size changes.
	 */
	public interface CellSizeChangeListener {

		public void onCellSizeChanged();
	}

	/**
	 * The application instance is used to retrieve information about the display, and should probably be the
	 * actual application instance, and not the one used inside an activity.
	 * 
	 * @param application - the application to be used in this class.
	 */
	public static void setApplicationContext(Application application) {
		context = application;
	}

	/**
	 * Sets this layouts height and width.
	 * 
	 * @param layoutWidth - the current layouts width
	 * @param layoutHeight - the current layouts height
	 */
	public static boolean updateLayoutSize(int layoutWidth, int layoutHeight) {
		// The listener is called, and true is returned, only when width or height actually differs
		// from the stored value.
		boolean changed = CellSizeChangeHandler.layoutWidth != layoutWidth || CellSizeChangeHandler.layoutHeight != layoutHeight;

		CellSizeChangeHandler.layoutWidth = layoutWidth;
		CellSizeChangeHandler.layoutHeight = layoutHeight;

		if (sizeChangeListener != null && changed) {
			sizeChangeListener.onCellSizeChanged();
		}

		return changed;
	}

	/**
	 * Calculates and returns the cell width for the current layout.
	 * 
	 * @return - the calculated cell width
	 * @throws ExceptionInInitializerError if this method is called without an application instance set.
	 */
	public static int getCellWidth() throws ExceptionInInitializerError {
		// A width of zero or less means no size has been reported yet, so the display size is
		// used. That also sets the height and may call the listener.
		if (layoutWidth <= 0) {
			setDefaultLayoutSize();
		}

		final int columns = isPortrait() ? PORTRAIT_COLUMN_COUNT : LANDSCAPE_COLUMN_COUNT;
		final int margins = calculateTotalMargin(columns);

		// For example, width 1080 in portrait: margins are 3, so (1080 - 3) / 2 = 538.
		return Math.round((layoutWidth - margins) / (isPortrait() ? PORTRAIT_COLUMN_COUNT : LANDSCAPE_COLUMN_COUNT));
	}

	/**
	 * Calculates and returns the cell height for the current layout.
	 * 
	 * @return - the calculated cell height
	 * @throws ExceptionInInitializerError if this method is called without an application instance set.
	 */
	public static int getCellHeight() throws ExceptionInInitializerError {
		if (layoutHeight <= 0) {
			setDefaultLayoutSize();
		}

		final int rows = isPortrait() ? PORTRAIT_ROW_COUNT : LANDSCAPE_ROW_COUNT;
		final int margins = calculateTotalMargin(rows);

		if (isPortrait()) {
			// The margin for all rows is subtracted first, then the height is divided. For
			// example, 1920 in portrait gives (1920 - 5) / 4 = 478.
			return (layoutHeight - margins) / PORTRAIT_ROW_COUNT;
		} else {
			return (layoutHeight - margins) / LANDSCAPE_ROW_COUNT;
		}
	}

	/**
	 * Sets a CellChangeListener that will be called.
	 * 
	 * @param sizeChange the CellSizeChangeListener
	 */
	public static void setCellChangeListener(CellSizeChangeListener sizeChange) {
		CellSizeChangeHandler.sizeChangeListener = sizeChange;
	}

	/**
	 * Returns whether the current orientation is portrait or not.
	 * 
	 * @return true if the current orientation is portrait, false if it isn't
	 */
	private static boolean isPortrait() {
		// Thrown when setApplicationContext was never called. Every size getter reaches this
		// check.
		if (context == null) {
			throw new ExceptionInInitializerError("Application context cannot be null!");
		}
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * The amount of marging for the amount of cells.
	 * 
	 * @param cellCount - the number of cells.
	 * @return the total margin that all the cells should have.
	 */
	private static int calculateTotalMargin(int cellCount) {
		return (cellCount + 1) * COLUMN_PIXEL_MARGIN;
	}

	/**
	 * Sets the layout size to the size of the display.
	 * 
	 * @throws ExceptionInInitializerError if this method is called without an application instance set.
	 */
	private static void setDefaultLayoutSize() {
		if (context == null) {
			throw new ExceptionInInitializerError("Application context cannot be null!");
		}

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		updateLayoutSize(metrics.widthPixels, metrics.heightPixels);
	}
}
