/*
 * Picks the video mode of one video source from a device parameter map. The per-source key is
 * read, and its value is returned only if it is one of the two accepted modes; in every other case
 * the default is returned. VIDEO_MODE_PARAMETERS holds the wildcard form of that key.
 */
package com.dortedex.acc.device.resolution;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Parser for video modes.
 */
class VideoModeParser {

    private static final String DEFAULT_VIDEO_MODE = "PAL";
    private static final String VIDEO_MODE_PAL = "PAL";
    private static final String VIDEO_MODE_NTSC = "NTSC";

    private static final String PARAM_IMAGE_SOURCE_ALL_VIDEO_DETECTED_TYPE = "ImageSource.*.Video.DetectedType";
    private static final String PARAM_IMAGE_SOURCE_ID_VIDEO_DETECTED_TYPE = "ImageSource.I%d.Video.DetectedType";

    static final Set<String> VIDEO_MODE_PARAMETERS = Collections.singleton(
            PARAM_IMAGE_SOURCE_ALL_VIDEO_DETECTED_TYPE);

    static String parseVideoMode(Map<String, String> parameters, int videoSourceIndex) {
        // For index 1 the key becomes ImageSource.I1.Video.DetectedType.
        String videoModeKey = String.format(Locale.US, PARAM_IMAGE_SOURCE_ID_VIDEO_DETECTED_TYPE, videoSourceIndex);

        String videoMode;
        if (parameters.containsKey(videoModeKey)) {
            videoMode = parameters.get(videoModeKey);
        } else {
            videoMode = DEFAULT_VIDEO_MODE;
        }
        // A present key whose value is null, or any other text, also ends as the default.
        if (VIDEO_MODE_PAL.equals(videoMode) || VIDEO_MODE_NTSC.equals(videoMode)) {
            return videoMode;
        }
        return DEFAULT_VIDEO_MODE;
    }
}
