/*
 * Callback base for VideoController events: only onStateChanged must be implemented, while the
 * error, warning, rendering-start and backward-step callbacks default to doing nothing.
 */
package com.dortedex.lib.streaming.internal;

/**
 * When state is changed, this function is called.
 */
public abstract class OnStateChangedListener {

    public abstract void onStateChanged(VideoState state);

    public void onError(VideoController.Error error) {

    }

    public void onWarning(VideoController.Warning warning) {

    }

    public void onRenderingStarted() {
    }

    public void onNeedStreamForBackwardStep(long targetTimeMicros) {

    }
}
