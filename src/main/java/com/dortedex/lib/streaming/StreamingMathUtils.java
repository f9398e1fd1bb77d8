/*
 * Static float helpers for angles, range mapping and aspect ratios; the private constructor
 * prevents instances.
 */
package com.dortedex.lib.streaming;

import android.renderscript.Float2;

public class StreamingMathUtils {
    public static final float PI_FLOAT = 3.1415925F;


    private StreamingMathUtils() {
    }

    public static float toRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    public static float normalize(float value, float sourceMin, float sourceMax, float targetMin, float targetMax) {
        float inWidth = Math.abs(sourceMin - sourceMax);
        float outWidth = Math.abs(targetMin - targetMax);
        // A linear map: normalize(5, 0, 10, 0, 100) gives 0.5*100+0 = 50. A zero-width source
        // range gives Infinity or NaN, since float division does not throw.
        value = (value - sourceMin) / inWidth;

        return value * outWidth + targetMin;
    }

    public static float wrap360Degrees(float degrees) {
        // Brings the angle into the range -180 to 180, both ends included; 190 becomes -170 and
        // -540 becomes -180.
        while (degrees < -180) {
            degrees += 360;
        }
        while (degrees > 180) {
            degrees -= 360;
        }

        return degrees;
    }

    public static Float2 calculateAspectRatio(double sourceWidth, double sourceHeight) {
        double horizontal = sourceWidth / sourceHeight;
        double vertical = sourceHeight / sourceWidth;

        // The shorter side becomes 1. For example, 1920x1080 gives (1.777…, 1) and 1080x1920 gives
        // (1, 1.777…); a square falls to the else branch and gives (1, 1).
        if (vertical > horizontal) {
            return new Float2(1, (float) vertical);
        } else {
            return new Float2((float) horizontal, 1);
        }
    }
}
