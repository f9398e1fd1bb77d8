package com.dortedex.lib.streaming.internal;

/**
 * States of a {@link VideoController}. DONE is passed through on the way from PLAYING to STOPPING
 * when the stream has been played to its end.
 */
public enum VideoState {
    STARTING, PLAYING, PAUSED, DONE, STOPPING, STOPPED
}
