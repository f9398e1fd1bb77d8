/*
 * Maps PTZ support states to fixed integer codes for storage, and maps stored codes back to
 * states.
 */
package com.dortedex.acc.device.ptz;

import android.util.SparseArray;

public enum PtzStatus {

    UNSUPPORTED(0),

    SUPPORTED(1),

    UNKNOWN(2);

    private static SparseArray<PtzStatus> map = new SparseArray<>();

    private final int value;

    PtzStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    static {
        for (PtzStatus ptzStatus : PtzStatus.values()) {
            map.put(ptzStatus.value, ptzStatus);
        }
    }

    /**
     * Looks up the constant for a stored code; any code other than 0, 1 or 2 returns null.
     */
    public static PtzStatus valueOf(int ptzStatus) {
        return map.get(ptzStatus);
    }
}
