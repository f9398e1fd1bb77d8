package com.dortedex.lib.streaming.ui;

/**
 * Listener that is notified when the user does a "zoomEvent". Read {@link GestureType} for more
 * information about the gesture types.
 */
public interface ZoomDetectionListener {

    /**
     * Different types of gestures that exists.
     */
    enum GestureType {
        /** User took double tap to zoom in */
        DOUBLE_TAP_IN,

        /** User took double tap to zoom out */
        DOUBLE_TAP_OUT,

        /** User did an pinch (using two fingers) to zoom in */
        PINCH_IN,

        /** User did an pinch (using two fingers) to zoom out */
        PINCH_OUT,

        /** This is only applicable for android TV. Occurs when user scrolls to zoom in using a
         * remote control. */
        SCROLL_IN,

        /** This is only applicable for android TV. Occurs when user scrolls to zoom out using a
         * remote control. */
        SCROLL_OUT
    }

    /**
     * Method invoked when a user does a "zoomEvent" gesture. The gesture can either be simple, zoomed
     * out, by using double tap or a pinch event (two or more fingers) (this is only applicable on
     * mobile and tablet devices). It can also be a simple scroll (up/ down) of a remote control
     * when using android TV.
     *
     * @param gestureType the {@link GestureType} that was done by the user.
     */
    void zoomDetected(GestureType gestureType);
}
