/*
 * Reads the list of resolutions a device offers for one video source. Each parsed Resolution is
 * mapped to the exact string the device used. The source-specific list is preferred over the
 * general one, and each comma-separated entry is converted with the source's video mode through
 * ResolutionConverter.
 */
package com.dortedex.acc.device.resolution;

import android.text.TextUtils;

import com.dortedex.lib.media.data.Resolution;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * VAPIX parse helper for Resolution.
 */
public final class ResolutionParser {

    private static final String PARAM_PROPERTIES_IMAGE_RESOLUTION = "Properties.Image.Resolution";
    private static final String PARAM_PROPERTIES_IMAGE_ID_RESOLUTION = "Properties.Image.I%d.Resolution";
    private static final String PARAM_PROPERTIES_IMAGE_ALL_RESOLUTION = "Properties.Image.*.Resolution";

    /**
     * Holds the wildcard key rather than each indexed key, plus the video mode parameters that the
     * parsing step reads.
     */
    public static final Set<String> RESOLUTION_PARAMETERS;
    static {
        Set<String> params = new HashSet<>();
        params.add(PARAM_PROPERTIES_IMAGE_ALL_RESOLUTION);
        params.add(PARAM_PROPERTIES_IMAGE_RESOLUTION);
        params.addAll(VideoModeParser.VIDEO_MODE_PARAMETERS);
        RESOLUTION_PARAMETERS = Collections.unmodifiableSet(params);
    }

    private static final String RESOLUTIONS_SEPARATOR = ",";

    public static Map<Resolution, String> parseResolutions(Map<String,String> parameters, int videoSourceIndex) {
        // a mapping between resolutions and their original string values
        final Map<Resolution, String> resolutions = new HashMap<>();

        String allVideoSourceResolutionsKey = String.format(Locale.US, PARAM_PROPERTIES_IMAGE_ID_RESOLUTION, videoSourceIndex);
        String resolutionsString = null;

        // Because containsKey is used, an indexed key that is present with an empty value gives an
        // empty result, and the general list is never consulted.
        if (parameters.containsKey(allVideoSourceResolutionsKey)) {
            resolutionsString = parameters.get(allVideoSourceResolutionsKey);
        } else {
            resolutionsString = parameters.get(PARAM_PROPERTIES_IMAGE_RESOLUTION);
        }

        if (TextUtils.isEmpty(resolutionsString)) {
            // no resolutions parameters parsed
            return Collections.emptyMap();
        }

        // Entries are not trimmed, so " 320x240" following a comma and a space fails the digital
        // pattern and is skipped.
        String[] resolutionsArray = resolutionsString.split(RESOLUTIONS_SEPARATOR);
        String videoMode = VideoModeParser.parseVideoMode(parameters, videoSourceIndex);
        for (String resolutionString : resolutionsArray) {
            Resolution resolution = ResolutionConverter.parseResolution(resolutionString, videoMode);
            if(resolution != null) {
                // When two strings give the same size, such as "4CIF" and "2CIF Expanded" under
                // PAL, only the later string is kept.
                resolutions.put(resolution, resolutionString);
            }
        }

        return resolutions;
    }
}
