/*
 * Maps each audio enabled state of an audio source to a fixed integer code, and back again through
 * a lookup table that is filled once when the enum class loads.
 */
package com.dortedex.acc.device.audio;

import java.util.HashMap;
import java.util.Map;

/**
 * AudioStatus used to specify the audio enabled state for an audio source index.
 *
 */
public enum AudioStatus {

    DISABLED(0),
    ENABLED(1),
    UNSUPPORTED(2),
    UNKNOWN(3);

    private final int value;
    private static Map<Integer, AudioStatus> map = new HashMap<>();

    AudioStatus(int value) {
        this.value = value;
    }

    static {
        for (AudioStatus audioStatus : AudioStatus.values()) {
            map.put(audioStatus.value, audioStatus);
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * This overload takes an int, unlike the built-in valueOf(String). It returns null for any
     * code outside 0 to 3, not UNKNOWN.
     */
    public static AudioStatus valueOf(int audioStatus) {
        return map.get(audioStatus);
    }
}
