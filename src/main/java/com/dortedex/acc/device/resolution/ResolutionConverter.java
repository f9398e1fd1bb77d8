/*
 * Converts device resolution strings to Resolution objects and back. Analog format names such as
 * "4CIF" are resolved through separate PAL and NTSC tables, because the same name means a
 * different size in each mode. Any other string must be digits, a lowercase x and digits.
 * resolutionString writes that digital form, so its output parses back through
 * parseDigitalResolution.
 */
package com.dortedex.acc.device.resolution;

import com.dortedex.lib.media.data.Resolution;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResolutionConverter {

    /**
     * The pattern is anchored and case-sensitive: "1920x1080" matches, but "1920X1080" and "
     * 1920x1080" with a leading space do not.
     */
    private static final Pattern DIGITAL_RESOLUTION_PATTERN = Pattern.compile("^(\\d+)x(\\d+)$");

    public static final String VIDEO_MODE_PAL = "PAL";
    public static final String VIDEO_MODE_NTSC = "NTSC";

    /**
     * Keys are the exact analog names that devices report. Within each table, "2CIF Expanded" and
     * "4CIF" map to the same size.
     */
    private static final Map<String, Resolution> ANALOG_RESOLUTIONS_PAL;
    private static final Map<String, Resolution> ANALOG_RESOLUTIONS_NTSC;
    static {
        Map<String, Resolution> resolutionMap = new HashMap<>();
        resolutionMap.put("QCIF", new Resolution(160, 120));
        resolutionMap.put("CIF", new Resolution(320, 240));
        resolutionMap.put("2CIF", new Resolution(384, 288));
        resolutionMap.put("2CIF Expanded", new Resolution(704, 528));
        resolutionMap.put("4CIF", new Resolution(704, 528));
        resolutionMap.put("16CIF", new Resolution(1408, 1056));
        resolutionMap.put("D1", new Resolution(800, 600));
        ANALOG_RESOLUTIONS_PAL = Collections.unmodifiableMap(resolutionMap);

        resolutionMap = new HashMap<>();
        resolutionMap.put("QCIF", new Resolution(176, 120));
        resolutionMap.put("CIF", new Resolution(352, 240));
        resolutionMap.put("2CIF", new Resolution(704, 240));
        resolutionMap.put("2CIF Expanded", new Resolution(704, 480));
        resolutionMap.put("4CIF", new Resolution(704, 480));
        resolutionMap.put("16CIF", new Resolution(1408, 960));
        resolutionMap.put("D1", new Resolution(720, 480));
        ANALOG_RESOLUTIONS_NTSC = Collections.unmodifiableMap(resolutionMap);
    }

    public static Resolution parseResolution(String resolutionString, String videoMode) {
        if (resolutionString == null) {
            return null;
        }
        Map<String,Resolution> analogResolutions;
        // The video mode must equal "PAL" or "NTSC" exactly. Any other value, including null,
        // returns null even for a digital string like "1280x720".
        if (VIDEO_MODE_PAL.equals(videoMode)) {
            analogResolutions = ANALOG_RESOLUTIONS_PAL;
        } else if (VIDEO_MODE_NTSC.equals(videoMode)) {
            analogResolutions = ANALOG_RESOLUTIONS_NTSC;
        } else {
            return null;
        }

        // Analog names are checked before the digital pattern; "4CIF" gives 704x528 under PAL and
        // 704x480 under NTSC.
        if (analogResolutions.containsKey(resolutionString)) {
            return analogResolutions.get(resolutionString);
        } else {
            // Resolution is not analog, parse it as a digital resolution
            return parseDigitalResolution(resolutionString);
        }
    }

    public static Resolution parseDigitalResolution(String resolutionString) {
        if (resolutionString == null) {
            return null;
        }

        Matcher matcher = DIGITAL_RESOLUTION_PATTERN.matcher(resolutionString);
        if (matcher.find()) {
            // Both groups are all digits, but a run beyond int range makes parseInt throw
            // NumberFormatException to the caller.
            return new Resolution(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
        } else {
            return null;
        }
    }

    public static String resolutionString(Resolution resolution) {
        if (resolution != null) {
            return String.format(Locale.US, "%dx%d", resolution.getWidth(), resolution.getHeight());
        } else {
            return null;
        }
    }
}
