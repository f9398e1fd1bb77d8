/*
 * Turns a flat key/value parameter map into a list of enabled video sources. It probes slot
 * indices 0 to nbrOfVideoSources - 1 by building per-slot keys for the enabled flag and the name.
 * Disabled slots are dropped, but kept entries retain their original slot index.
 */
package com.dortedex.acc.setup.wizard.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Only static helpers, so the private constructor blocks instantiation.
 */
class VideoSourceInfoParser {

    private VideoSourceInfoParser() {
    }

    /**
     * Example: with nbrOfVideoSources 3 and "Image.I1.Enabled" set to a false value, the list
     * holds entries with indices 0 and 2. A count of zero or less gives an empty list.
     */
    static List<VideoSourceInfo> parseVideoSourceInfos(Map<String, String> vapixParams, int nbrOfVideoSources) {
        List<VideoSourceInfo> videoSources = new ArrayList<>();
        for (int index = 0; index < nbrOfVideoSources; index++) {
            boolean isEnabled = parseVideoSourceEnabled(vapixParams, index);
            if (isEnabled) {
                // The name is read only for enabled slots and is null when the name key is absent.
                String name = parseVideoSourceName(vapixParams, index);
                VideoSourceInfo videoSource = new VideoSourceInfo(index, name, true);
                videoSources.add(videoSource);
            }
        }
        return videoSources;
    }

    private static String parseVideoSourceName(Map<String, String> vapixParams, int index) {
        // Locale.US keeps the formatted index in ASCII digits so the key matches on any device
        // locale.
        String nameKey = String.format(Locale.US, "Image.I%d.Name", index);
        return vapixParams.get(nameKey);
    }

    private static boolean parseVideoSourceEnabled(Map<String, String> vapixParams, int index) {
        String enabledKey = String.format(Locale.US, "Image.I%d.Enabled", index);
        String enabledStringValue = vapixParams.get(enabledKey);
        // A missing enabled key counts as enabled; otherwise BooleanParser decides from the
        // string.
        return enabledStringValue == null || BooleanParser.parseBoolean(enabledStringValue);
    }
}
