package com.dortedex.acc.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.dortedex.acc.R;

/**
 * This class helps with the display of a loading animation in an {@code MenuItem}.
 */
public class MenuItemLoadingAnimator {

    /**
     * May be null; every method then does nothing.
     */
    private MenuItem menuItem;
    /**
     * Inflated once and reused by every showLoadingAnimation call.
     */
    private View loadingActionView;

    /**
     * Creates a new loading animator for the given {@code MenuItem}.
     *
     * @param toolbarContext the context of the toolbar view holding the menu item.
     * @param menuItem       the item to animate.
     */
    public MenuItemLoadingAnimator(Context toolbarContext, MenuItem menuItem) {
        this.menuItem = menuItem;

        // We need to inflate the view for the loading animation.
        // A throwaway LinearLayout supplies layout params without attaching the view.
        LayoutInflater inflater = (LayoutInflater) toolbarContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingActionView = inflater.inflate(R.layout.action_view_loading,
                new LinearLayout(toolbarContext), false);
    }

    /**
     * Makes the menu item seem like it's loading, i.e. show an animation and prevent interaction.
     */
    public void showLoadingAnimation() {
        if (menuItem != null) {
            menuItem.setActionView(loadingActionView);
            // Disabling blocks taps while the loading view is shown.
            menuItem.setEnabled(false);
        }
    }

    /**
     * Hides the loading animation and re-enables the item.
     */
    public void hideLoadingAnimation() {
        if (menuItem != null) {
            // Clearing the action view returns the item to its normal look.
            menuItem.setActionView(null);
            menuItem.setEnabled(true);
        }
    }

    /**
     * Sets this item's visibility.
     * @param visible whether or not the item should be visible.
     */
    public void setMenuItemVisible(boolean visible) {
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }
}
