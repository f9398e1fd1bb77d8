package com.dortedex.lib.media.data;

import com.dortedex.lib.log.AxisLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResolutionUtils {
    /**
     * Anchored, so the whole string must match, with a lowercase 'x'. A group may be empty, as in
     * "x480". Then parseInt throws and the caller gets null.
     */
    private static final Pattern DIGITAL_RESOLUTION_PATTERN =
            Pattern.compile("^(\\d*)x(\\d*)$");

    /**
     * Keys must be lowercase, because lookups lowercase the input first.
     */
    private static Map<String, AnalogResolutionMapping> analogResolutionMap = createAnalogResolutionMap();

    /**
     * Parse a resolution of the form "640x400".
     * @param resolutionString The string with the resolution
     * @return a Resolution object or null if unable to parse the string.
     */
    public static Resolution parseResolution(String resolutionString) {
        return parseResolution(resolutionString, null);
    }

    /**
     * Try to parse a resolution of the form "640x400" or one of the analog resolutions (e.g. cif, 4cif, d1).
     * If an analog resolution is found it is mapped to a regular resolution using a plain lookup.
     * In order for this function to parse an analog resolution it requires a video format of either pal or ntsc.
     * @param resolutionString The string with the resolution
     * @param videoFormat Can be either "pal" or "ntsc", any other value will be ignored.
     * @return a Resolution object or null if unable to parse the string.
     */
    public static Resolution parseResolution(String resolutionString, String videoFormat)
    {
        if (resolutionString == null) return null;

        // Does the resolution match the pattern? If set match the group.
        Matcher matcher = DIGITAL_RESOLUTION_PATTERN.matcher(resolutionString);
        // Digit strings too long for an int also throw NumberFormatException and give null.
        if (matcher.find()) {
            try {
                int width = Integer.parseInt(matcher.group(1));
                int height = Integer.parseInt(matcher.group(2));
                return new Resolution(width, height);
            } catch (NumberFormatException ex) {
                AxisLog.d("Unable to parse resolution: " + ex.getMessage());
                return null;
            }
        } else {
            // If we have a format, try to parse the analog resolution to a supported resolution
            if (videoFormat == null) return null;
            // Locale.US keeps the result independent of the device locale. Under a Turkish locale,
            // "CIF" would otherwise lowercase to a dotless i and miss the "cif" key.
            String resolutionKey = resolutionString.toLowerCase(Locale.US);

            // We only support resolutions that are contained in the map above, other resolutions are not supported.
            if (!analogResolutionMap.containsKey(resolutionKey)) return null;

            // Lookup the resolution for the proper format and try to parse this resolution
            AnalogResolutionMapping analogResolutionMapping = analogResolutionMap.get(resolutionKey);
            // The format is matched case-insensitively. The mapped values are digital strings, so
            // the recursive call takes the pattern branch and never recurses again.
            if (videoFormat.equalsIgnoreCase("pal")) {
                return parseResolution(analogResolutionMapping.getPalValue());
            } else if (videoFormat.equalsIgnoreCase("ntsc")) {
                return parseResolution(analogResolutionMapping.getNtscValue());
            } else {
                return null;
            }
        }
    }

    /**
     * Get the resolution from an aspect ratio of the format w:h and the desired number of pixels.
     * @param ratio width to height ratio on the format "16:10", "2:1" etc.
     * @param numberOfPixels the desired number of pixels in the resulting resolution, ex. 1280*200 = 256000 pixels.
     * @return the resolution or null if unable to parse the resolution.
     */
    public static Resolution resolution(String ratio, int numberOfPixels) {
        if (ratio == null) return null;
        String[] tokens = ratio.split(":");
        // Exactly one colon is required. split drops trailing empty tokens, so "16:" yields one
        // token and is rejected.
        if (tokens == null || tokens.length != 2) return null;

        float x;
        float y;
        try {
            x = Float.parseFloat(tokens[0]);
            y = Float.parseFloat(tokens[1]);
        } catch (NumberFormatException e) {
            return null;
        }

        // Without this guard, x * y would be 0 and the scale would become infinite or NaN.
        if (x == 0 || y == 0) return null;
        // Solves x*s * y*s = numberOfPixels. For "16:9" and 921600 pixels: 921600 / 144 = 6400, s
        // = 80, giving 1280x720. Rounding means width * height may differ slightly from
        // numberOfPixels.
        float scale = (float) Math.sqrt(numberOfPixels / (x * y));
        int width = Math.round(x * scale);
        int height = Math.round(y * scale);

        return new Resolution(width, height);
    }


    /**
     * Create a resolution string from a Resolution object.
     * @param resolution the Resolution object
     * @return a string of the form "640x400". Null if Resolution is null.
     */
    public static String resolutionString(Resolution resolution) {
        if (resolution == null) return null;
        // Locale.US keeps ASCII digits, so the output parses back through
        // DIGITAL_RESOLUTION_PATTERN.
        return String.format(Locale.US, "%dx%d", resolution.getWidth(), resolution.getHeight());
    }

    /**
     * Each mapping holds the PAL value first and the NTSC value second. Both must match the
     * digital pattern, or parsing yields null. "2cifexp" and "2cif expanded" are aliases with
     * equal values.
     */
    private static Map<String, AnalogResolutionMapping> createAnalogResolutionMap() {
        Map<String, AnalogResolutionMapping> result = new HashMap<>();
        result.put("2cif", new AnalogResolutionMapping("704x288", "704x240"));
        result.put("2cifexp", new AnalogResolutionMapping("704x576", "704x480"));
        result.put("2cif expanded", new AnalogResolutionMapping("704x576", "704x480"));
        result.put("4cif", new AnalogResolutionMapping("704x576", "704x480"));
        result.put("16cif", new AnalogResolutionMapping("1408x1152", "1408x960"));
        result.put("cif", new AnalogResolutionMapping("352x288", "352x240"));
        result.put("d1", new AnalogResolutionMapping("720x576", "720x480"));
        result.put("qcif", new AnalogResolutionMapping("176x144", "176x120"));
        return result;
    }
}
