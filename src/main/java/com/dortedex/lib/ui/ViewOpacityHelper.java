package com.dortedex.lib.ui;

import android.view.View;

/**
 * <p>Class to handle opacity levels when a view is disabled or enabled.
 * Use default values or pass in custom values in the constructor.</p>
 */
public class ViewOpacityHelper {
    /**
     * Values here count as transparency: 0.0 gives alpha 1.0 (fully visible), and 0.6 gives alpha
     * 0.4.
     */
    private static final float DEFAULT_ENABLED_VIEW_OPACITY = 0.0f;
    private static final float DEFAULT_DISABLED_VIEW_OPACITY = 0.6f;

    private final float enabledViewOpacity;
    private final float disabledViewOpacity;

    public ViewOpacityHelper() {
        this(DEFAULT_ENABLED_VIEW_OPACITY, DEFAULT_DISABLED_VIEW_OPACITY);
    }

    public ViewOpacityHelper(float enabledViewOpacity, float disabledViewOpacity) {
        this.enabledViewOpacity = enabledViewOpacity;
        this.disabledViewOpacity = disabledViewOpacity;
    }

    /**
     * An empty argument list changes nothing. A null view in the list throws.
     */
    public void setDisabledViewOpacity(View... views) {
        for (View view : views) {
            setOpacity(view, disabledViewOpacity);
        }
    }

    public void setEnabledViewOpacity(View... views) {
        for (View view : views) {
            setOpacity(view, enabledViewOpacity);
        }
    }

    // Use 1.0f - opacity since the API calls it alpha, where "transparency" would match this better.
    private static void setOpacity(View view, float opacity) {
        view.setAlpha(1.0f - opacity);
    }
}
