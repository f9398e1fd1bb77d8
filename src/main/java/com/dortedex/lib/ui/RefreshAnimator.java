/*
 * Swaps a menu item's normal look for a spinning progress wheel while a refresh runs, and disables
 * the item until it is restored. showRefreshAnimation and hideRefreshAnimation toggle the
 * isRefreshing flag, and each does nothing when the flag already matches, so repeated calls are
 * harmless. If a non-zero timeout is given, a Handler on the main looper posts a runnable that
 * calls hideRefreshAnimation after that many milliseconds, which re-enables the item even if the
 * caller never hides it.
 */
package com.dortedex.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Helper class to show and hide a refresh indicator in the ActionBar.
 * <p>
 * Example of a menu item that might be used to activate showing the animation:
 * <pre>{@code
 * <item
 *     android:id="@+id/action_refresh"
 *     app:showAsAction="always"
 *     android:title="@string/action_refresh" />
 * }</pre>
 */
public class RefreshAnimator {
    /**
     * A timeout of zero turns off the automatic re-enable, and no Handler is created for it.
     */
    private static final int NO_ENABLE_MENU_ITEM_TIMEOUT = 0;

    private MenuItem refreshMenuItem;
    private View refreshActionView;
    private ProgressWheel progressWheel;
    private boolean isRefreshing;

    private Handler handler;
    private Runnable enableMenuItemRunnable;
    private int enableMenuItemTimeout;

    public RefreshAnimator(Context context, MenuItem refreshMenuItem) {
        this(context, refreshMenuItem, NO_ENABLE_MENU_ITEM_TIMEOUT);
    }

    public RefreshAnimator(Context context, MenuItem refreshMenuItem, int enableMenuItemTimeout) {
        this.refreshMenuItem = refreshMenuItem;
        this.enableMenuItemTimeout = enableMenuItemTimeout;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because it is attached later as the menu item's
        // action view.
        refreshActionView = inflater.inflate(R.layout.action_view_refresh, null);

        progressWheel = (ProgressWheel) refreshActionView.findViewById(R.id.login_progress_wheel);

        if (isUsingTimeoutToEnableMenuItem()) {
            // The handler exists only in timeout mode; every use of it sits behind the same check,
            // so it is never touched while null.
            handler = new Handler(context.getMainLooper());
        }
    }

    public void showRefreshAnimation() {
        // A null menu item makes both show and hide do nothing, and the flag check stops a second
        // show from restarting the wheel.
        if (refreshMenuItem != null && !isRefreshing) {
            refreshMenuItem.setActionView(refreshActionView);
            refreshMenuItem.setEnabled(false);

            progressWheel.spin();
            isRefreshing = true;

            if (isUsingTimeoutToEnableMenuItem()) {
                // With a timeout of 10000, the item is hidden and re-enabled ten seconds after
                // this call unless hideRefreshAnimation runs first.
                startEnableMenuItemTimer();
            }
        }
    }

    public void hideRefreshAnimation() {
        if (refreshMenuItem != null && isRefreshing) {
            refreshMenuItem.setActionView(null);
            refreshMenuItem.setEnabled(true);

            progressWheel.stopSpinning();
            isRefreshing = false;

            if (isUsingTimeoutToEnableMenuItem()) {
                // Cancels the pending auto-hide so it cannot fire into a later refresh cycle.
                stopEnableMenuItemTimer();
            }
        }
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    private void startEnableMenuItemTimer() {
        // Removes any earlier runnable first, so at most one auto-hide is pending at a time.
        stopEnableMenuItemTimer();
        enableMenuItemRunnable = new Runnable() {
            @Override
            public void run() {
                hideRefreshAnimation();
            }
        };
        handler.postDelayed(enableMenuItemRunnable, enableMenuItemTimeout);
    }

    private void stopEnableMenuItemTimer() {
        if (enableMenuItemRunnable != null) {
            // The runnable field is not cleared here; removing a runnable that has already run or
            // been removed has no effect.
            handler.removeCallbacks(enableMenuItemRunnable);
        }
    }

    private boolean isUsingTimeoutToEnableMenuItem() {
        return enableMenuItemTimeout != NO_ENABLE_MENU_ITEM_TIMEOUT;
    }
}
