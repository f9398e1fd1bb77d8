package com.dortedex.lib.streaming.player;

/**
 * Warnings a {@link VideoPlayer} reports to its warning listeners.
 */
public enum VideoPlayerWarning {
    /** Frames came before the first key frame and were dropped. */
    FIRST_I_FRAME_LOST
}
