package com.dortedex.lib.multiview.stream;

/**
 * What a tile does after a player error: the default retry countdown, or an immediate restart.
 */
public enum StreamViewAction {
    DEFAULT,
    RESTART
}
