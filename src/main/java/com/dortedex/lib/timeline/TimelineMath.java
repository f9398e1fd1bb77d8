package com.dortedex.lib.timeline;

public class TimelineMath {

    /**
     * Interpolate the value of alpha given the parameters of x, min, and max.
     *
     * @param x x
     * @param min minimum of range
     * @param max maximum of range
     * @return value of alpha
     */
    public static float interpolate(float x, float min, float max) {
        // Not clamped, and max == min divides by zero. Example: x=15, min=10, max=20 gives 0.5.
        return (x - min) / (max - min); // Linear interpolation of alpha.
    }

    /**
     * Returns a value that is bounded by min and max.
     *
     * @param x x
     * @param max maximum of range
     * @param min minimum of range
     * @return x bounded by min and max
     */
    public static float clamp(float x, float max, float min) {
        // Parameter order is (x, max, min); if min exceeds max, min wins.
        return Math.max(Math.min(x, max), min);
    }

}
