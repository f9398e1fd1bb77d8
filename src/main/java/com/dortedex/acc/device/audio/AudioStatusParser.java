package com.dortedex.acc.device.audio;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Contains the parameter queries related to the camera Audio Status. After querying
 * if a camera is able to support audio it is necessary to query if audio is enabled for
 * each audio source.
 *
 */

public final class AudioStatusParser {
    private AudioStatusParser() {
    }

    /**
     * @param videoSourceIndex The source index which status should be obtained.
     * @return The audio status parameters
     */
    public static Set<String> getAudioStatusParameters(int videoSourceIndex) {
        // Locale.US keeps the digits ASCII, so index 1 gives "Audio.A1.Enabled". The video source
        // index selects the audio parameter.
        String audioEnabled = String.format(Locale.US, PARAM_AUDIO_ENABLED_FORMAT, videoSourceIndex);
        Set<String> params = new HashSet<>();
        params.add(audioEnabled);
        return Collections.unmodifiableSet(params);
    }

    /**
     * Gets the audio status based on the provided parameters.
     * In order to determine the audio status, the parameters must be queried by calling the
     * firmware API using {@link AudioStatusParser#getAudioStatusParameters(int)}
     *
     * @param videoSourceIndex The source index which status should be obtained.
     * @param parameters A map of parameters obtained from the firmware API.
     *                   Build this map by calling the firmware API using
     *                   {@link AudioStatusParser#getAudioStatusParameters(int)}
     * @return The audio status.
     */
    public static AudioStatus parseAudioStatus(int videoSourceIndex,
                                               Map<String, String> parameters) {
        //if audio parameters weren't provided, no parameters => no audio
        String audioEnabledKey = String.format(Locale.US, PARAM_AUDIO_ENABLED_FORMAT, videoSourceIndex);
        String audioEnabledValue = parameters.get(audioEnabledKey);
        // A missing or empty value means UNSUPPORTED. The parameters map itself must be non-null.
        if(TextUtils.isEmpty(audioEnabledValue)) {
            return AudioStatus.UNSUPPORTED;
        }

        // Only the exact lowercase "yes" counts as enabled. Any other non-empty value, such as
        // "no" or "Yes", gives DISABLED.
        if (PARAM_VALUE_YES.equals(audioEnabledValue)) {
            return AudioStatus.ENABLED;
        }

        return AudioStatus.DISABLED;
    }

    private static final String PARAM_AUDIO_ENABLED_FORMAT = "Audio.A%d.Enabled";
    private static final String PARAM_VALUE_YES = "yes";
}
