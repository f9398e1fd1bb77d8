package com.dortedex.lib.streaming.player;

/**
 * State of a {@link VideoPlayer}. PLAYING is reported once the first frame has been rendered.
 */
public enum VideoPlayerState {
    STARTING, PLAYING, PAUSED, STOPPING, STOPPED
}
