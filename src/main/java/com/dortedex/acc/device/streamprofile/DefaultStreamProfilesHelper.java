/*
 * Builds the names of the low and high quality default stream profiles for a video source. Both
 * public getters pass their own prefix to one shared rule, which decides whether to append the
 * one-based source number. The two description strings are plain constants kept next to the names.
 */
package com.dortedex.acc.device.streamprofile;

/**
 * Helper for the names and descriptions of the default stream profiles.
 */
public final class DefaultStreamProfilesHelper {

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private DefaultStreamProfilesHelper() {
    }

    public static final String DEFAULT_LOW_QUALITY_STREAM_DESCRIPTION = "Camera Companion low quality stream";
    public static final String DEFAULT_HIGH_QUALITY_STREAM_DESCRIPTION = "Camera Companion high quality stream";
    public static final String LOW_STREAM_PROFILE_NAME_PREFIX = "ACC_Low";
    public static final String HIGH_STREAM_PROFILE_NAME_PREFIX = "ACC_High";

    public static String getLowStreamProfileName(boolean isMultipleViewDevice, boolean isMultiplePortDevice,
                                                 int videoSourceIndex) {
        return getStreamProfileName(isMultipleViewDevice, isMultiplePortDevice, videoSourceIndex, LOW_STREAM_PROFILE_NAME_PREFIX);
    }

    public static String getHighStreamProfileName(boolean isMultipleViewDevice, boolean isMultiplePortDevice,
                                                  int videoSourceIndex) {
        return getStreamProfileName(isMultipleViewDevice, isMultiplePortDevice, videoSourceIndex, HIGH_STREAM_PROFILE_NAME_PREFIX);
    }

    private static String getStreamProfileName(boolean isMultipleViewDevice, boolean isMultiplePortDevice,
                                               int videoSourceIndex, String streamProfileNamePrefix) {
        boolean addIndexToName;
        // On a multi-view device source 0 keeps the bare prefix and source 2 becomes ACC_Low3. On
        // a single-view device with several ports every source is numbered, so source 0 becomes
        // ACC_Low1. Otherwise the bare prefix is used.
        if (isMultipleViewDevice) {
            addIndexToName = videoSourceIndex != 0; // Only view area 0 will not have index in the name
        } else {
            addIndexToName = isMultiplePortDevice; // Needs to add index for camera ports
        }

        if (addIndexToName) {
            // The parentheses make this an integer addition before concatenation; without them
            // index 0 would give ACC_Low01 instead of ACC_Low1.
            return streamProfileNamePrefix + (videoSourceIndex + 1);
        }
        return streamProfileNamePrefix;
    }
}
