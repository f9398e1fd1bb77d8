/*
 * Builds the one-entry parameter map that switches audio for a video source; for example, source 2
 * with enable true gives Audio.A2.Enabled=yes, and with enable false gives no.
 */
package com.dortedex.acc.configuration.camera.videoaudio.audio;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

final class AudioConfigurationParameterBuilder {

    private static final String PARAM_AUDIO_A_IDX_ENABLED_FORMAT = "Audio.A%d.Enabled";
    private static final String PARAM_VALUE_YES = "yes";
    private static final String PARAM_VALUE_NO = "no";

    private AudioConfigurationParameterBuilder() {
        // noop
    }

    static Map<String, String> buildParameters(int videoSourceId, boolean enable) {
        // Zero is a valid index; only negative values are rejected.
        if (videoSourceId < 0) {
            throw new IllegalArgumentException("Video source id must be >= 0");
        }
        // Locale.US keeps the index digits ASCII whatever the device locale is.
        String parameter = String.format(Locale.US, PARAM_AUDIO_A_IDX_ENABLED_FORMAT,
                videoSourceId);
        String value = enable ? PARAM_VALUE_YES : PARAM_VALUE_NO;
        // The result is an immutable map holding exactly one entry.
        return Collections.singletonMap(parameter, value);
    }
}
