package com.dortedex.lib.streaming.ui;

/**
 * Told of a single tap on a {@link VideoView}.
 */
public interface OnTapListener {
    void onTap();
}
