/*
 * Two video modes, LIVE and PLAYBACK, carrying no extra data.
 */
package com.dortedex.acc.enums;

public enum VideoMode {
    LIVE, PLAYBACK
}
