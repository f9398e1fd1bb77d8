/*
 * Determines the aspect ratio of one video source from device parameters. For a source index above
 * zero, it parses that source's configured resolution, using the source's PAL or NTSC video mode
 * to resolve analog names. If that fails, or for source 0, it falls back to the sensor's "W:H"
 * aspect ratio string. Callers fetch ASPECT_RATIO_PARAMETERS first so that the map holds the keys
 * read here.
 */
package com.dortedex.acc.device.resolution;

import android.text.TextUtils;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.AspectRatio;
import com.dortedex.lib.media.data.Resolution;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AspectRatioParser {

    private static final String PARAM_IMAGE_ALL_APPEARANCE_RESOLUTION = "Image.*.Appearance.Resolution";
    private static final String PARAM_IMAGE_ID_APPEARANCE_RESOLUTION = "Image.I%d.Appearance.Resolution";
    private static final String PARAM_IMAGE_SOURCE_I0_SENSOR_ASPECT_RATIO = "ImageSource.I0.Sensor.AspectRatio";

    /**
     * Holds the wildcard resolution key rather than each indexed key, plus the video mode
     * parameters, because video mode lookup reads from the same map.
     */
    public static final Set<String> ASPECT_RATIO_PARAMETERS;
    static {
        Set<String> params = new HashSet<>();
        params.add(PARAM_IMAGE_ALL_APPEARANCE_RESOLUTION);
        params.add(PARAM_IMAGE_SOURCE_I0_SENSOR_ASPECT_RATIO);
        params.addAll(VideoModeParser.VIDEO_MODE_PARAMETERS);
        ASPECT_RATIO_PARAMETERS = Collections.unmodifiableSet(params);
    }

    private AspectRatioParser() {}

    public static AspectRatio parseAspectRatio(Map<String,String> parameters, int videoSourceIndex) {
        AspectRatio aspectRatio = AspectRatio.UNKNOWN;

        // for video sources other than the first, use the resolution of that video source's I-parameter
        if (videoSourceIndex > 0) {
            // Locale.US keeps the index in ASCII digits; index 2 gives
            // "Image.I2.Appearance.Resolution".
            String videoSourceResKey = String.format(Locale.US, PARAM_IMAGE_ID_APPEARANCE_RESOLUTION, videoSourceIndex);
            String videoMode = VideoModeParser.parseVideoMode(parameters, videoSourceIndex);
            aspectRatio = parseFromResolutionString(parameters.get(videoSourceResKey), videoMode);
        }

        // Source 0 skips the block above and always reaches this point, so it always uses the
        // sensor value.
        if (aspectRatio == AspectRatio.UNKNOWN) {
            // fallback to sensor information
            aspectRatio = parseFromAspectRatioString(parameters.get(PARAM_IMAGE_SOURCE_I0_SENSOR_ASPECT_RATIO));
        }

        return aspectRatio;
    }

    private static AspectRatio parseFromResolutionString(String resolutionString, String videoMode) {
        if (TextUtils.isEmpty(resolutionString)) {
            return AspectRatio.UNKNOWN;
        }

        Resolution resolution = ResolutionConverter.parseResolution(resolutionString, videoMode);
        // Null covers an unrecognised video mode as well as a string that is neither an analog
        // name nor of the form "WIDTHxHEIGHT".
        if (resolution == null) {
            return AspectRatio.UNKNOWN;
        }

        return AspectRatio.calculate(resolution.getWidth(), resolution.getHeight());
    }

    private static AspectRatio parseFromAspectRatioString(String aspectRatioString) {
        if (TextUtils.isEmpty(aspectRatioString)) {
            return AspectRatio.UNKNOWN;
        }

        // "16:9" splits into 16 and 9. "16:9:1" or "16" gives a part count other than two and
        // yields UNKNOWN.
        String[] aspectRatioParts = aspectRatioString.split(":");
        if (aspectRatioParts.length != 2) {
            return AspectRatio.UNKNOWN;
        }

        try {
            return AspectRatio.calculate(Integer.parseInt(aspectRatioParts[0]), Integer.parseInt(aspectRatioParts[1]));
        } catch (NumberFormatException e) {
            AxisLog.w("Unable to parse resolution from " + aspectRatioString);
            return AspectRatio.UNKNOWN;
        }
    }
}
