package com.dortedex.lib.streaming.internal;

/**
 * Told the presentation time of each rendered frame, in microseconds, on the main thread.
 */
public interface OnTimeChangedListener {
    void onTimeChanged(long timeInMicros);
}
