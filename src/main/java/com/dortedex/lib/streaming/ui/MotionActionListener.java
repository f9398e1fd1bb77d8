package com.dortedex.lib.streaming.ui;

/**
 * Told when a touch gesture on a {@link VideoView} ends (up) or is cancelled.
 */
public interface MotionActionListener {
    void motionUp();

    void motionCancel();
}
