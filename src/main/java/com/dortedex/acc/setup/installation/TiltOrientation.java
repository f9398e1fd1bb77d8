/*
 * Mounting orientations; NOT_APPLICABLE stands for any parameter value not recognised as one.
 */
package com.dortedex.acc.setup.installation;

public enum TiltOrientation {
    CEILING,
    DESK,
    WALL,
    NOT_APPLICABLE
}
