package com.dortedex.acc.device.videosource;

import com.dortedex.lib.data.Version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Determines how many video sources (views) a device has.
 *
 * The value of properties.Image.NbrOfViews is used unless ImageSource.NbrOfSources reports more than
 * one source. On firmware older than 5.50 without the parameter ImageSource.I0.CameraTiltOrientation
 * the device is treated as having a single view.
 */
public class VideoSourceParser {

    private static final String PARAM_NBR_OF_VIEWS = "properties.Image.NbrOfViews";
    private static final String PARAM_NBR_OF_SOURCES = "ImageSource.NbrOfSources";
    private static final String PARAM_FIRMWARE_VERSION = "Properties.Firmware.Version";
    private static final String PARAM_CAMERATILT_ORIENTATION = "ImageSource.I0.CameraTiltOrientation";

    public static final Set<String> VIDEO_SOURCE_PARAMETERS = Collections.unmodifiableSet(new HashSet<String>() {{
        add(PARAM_NBR_OF_SOURCES);
        add(PARAM_NBR_OF_VIEWS);
        add(PARAM_FIRMWARE_VERSION);
        add(PARAM_CAMERATILT_ORIENTATION);
    }});

    /**
     * Precondition: properties.Image.NbrOfViews must be present and numeric, or Integer.parseInt
     * throws NumberFormatException. NbrOfSources is optional and counts as 0 when absent.
     */
    public static int parseNumberOfVideoSources(Map<String, String> vapixParameters) {
        String nbrOfViews = vapixParameters.get(PARAM_NBR_OF_VIEWS);
        String nbrOfSources = vapixParameters.get(PARAM_NBR_OF_SOURCES);
        String firmwareVersion = vapixParameters.get(PARAM_FIRMWARE_VERSION);
        String cameraTiltOrientation = vapixParameters.get(PARAM_CAMERATILT_ORIENTATION);

        int nbrOfViewsInt = Integer.parseInt(nbrOfViews);
        int nbrOfSourcesInt;
        if (nbrOfSources != null) {
            nbrOfSourcesInt = Integer.parseInt(nbrOfSources);
        } else {
            nbrOfSourcesInt = 0;
        }

        // A version that can't be parsed counts as not older, so the reported views are kept.
        if (isFirmwareOlderThan550(firmwareVersion) && cameraTiltOrientation == null) {
            nbrOfViewsInt = 1; // Without this parameter the device is treated as having a single view.
        }

        // Sources win only when above 1. With sources 2 and views 4 the result is 2. With sources
        // 1 and views 4 it is 4, or 1 on old firmware without the tilt parameter.
        return nbrOfSourcesInt > 1 ? nbrOfSourcesInt : nbrOfViewsInt;
    }

    private static boolean isFirmwareOlderThan550(String cameraFirmwareVersion) {
        Version minimumVersion = Version.fromString("5.50"),
                thisVersion = Version.fromStringAllowUnknownVersion(cameraFirmwareVersion);

        // An unknown version returns false rather than comparing against 5.50.
        if (thisVersion.equals(Version.UNKNOWN_VERSION)) {
            return false;
        } else {
            return !thisVersion.isGreaterThanOrEqual(minimumVersion);
        }
    }
}
