/*
 * Names the motion detection types; VmdSupport tries VMD3, then VMD2, then PIR, falling back to
 * VMD1.
 */
package com.dortedex.acc.setup.vmd;

public enum VmdType {
    UNKNOWN,
    VMD1,
    PIR,
    VMD2,
    VMD3
}
