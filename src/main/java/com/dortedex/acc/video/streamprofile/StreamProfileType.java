package com.dortedex.acc.video.streamprofile;

/**
 * UNKNOWN covers names matching neither the low nor the high marker.
 */
public enum StreamProfileType {
    UNKNOWN,
    LOW,
    HIGH
}
