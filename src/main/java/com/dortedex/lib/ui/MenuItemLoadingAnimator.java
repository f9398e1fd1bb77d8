/*
 * Swaps a menu item's action view for an inflated loading view while work runs, and disables the
 * item so it cannot be tapped again. Hiding restores the normal item and also makes it visible. A
 * null item makes each method do nothing.
 */
package com.dortedex.lib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

/**
 * This class handle the action of show animate action view to tell user is doing something like sync process.
 */
public class MenuItemLoadingAnimator {

	private final MenuItem menuItem;

	private final View loadingActionView;

	public MenuItemLoadingAnimator(Context context, MenuItem item, int xmlRes) {
		menuItem = item;
		// The throwaway parent lets layout parameters resolve, while false keeps the view
		// unattached so it can become the action view.
		loadingActionView = LayoutInflater.from(context).inflate(xmlRes, new LinearLayout(context), false);
	}

	public void showLoadingAnimation() {
		if (menuItem != null) {
			menuItem.setVisible(true);
			menuItem.setActionView(loadingActionView);
			menuItem.setEnabled(false);
		}
	}

	public void hideLoadingAnimation() {
		if (menuItem != null) {
			menuItem.setVisible(true);
			menuItem.setActionView(null);
			menuItem.setEnabled(true);
		}
	}

	public void setMenuItemVisible(boolean visible) {
		if (menuItem != null) {
			menuItem.setVisible(visible);
		}
	}

}
