/*
 * Static, process-wide switch for development features; it starts off and can only be turned on.
 */
package com.dortedex.acc.helpers;

public class DevFeaturesToggleHelper {
    private static boolean isEnabled = false;

    public static boolean isEnabled() {
        return isEnabled;
    }

    public static void enable() {
        isEnabled = true;
    }
}
