package com.dortedex.acc.device.audio;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Contains the parameter queries related to the camera audio encoding.
 *
 * This class provides utilities used to query and set the AAC codec for all the camera
 * audio sources.
 */

public final class AudioEncodingParameter {

    private AudioEncodingParameter() {
        // Utility class.
    }

    /**
     * Returns the camera audio encoding parameters for all the audio sources.
     *
     * @param nbrOfAudioSources the number of audio sources
     * @return a map containing the audio sources as key and the desired codec as value
     */
    public static Map<String, String> buildSetAacAudioParameters(int nbrOfAudioSources) {
        // A negative count makes the HashMap constructor throw IllegalArgumentException, and zero
        // yields an empty map.
        Map<String, String> setParams = new HashMap<>(nbrOfAudioSources);
        for (int i = 0; i < nbrOfAudioSources; i++) {
            // Sources are numbered from zero, so 2 sources give AudioSource.A0.AudioEncoding and
            // AudioSource.A1.AudioEncoding, both set to "aac". Locale.US keeps the index digits
            // ASCII.
            setParams.put(String.format(Locale.US, PARAM_SOURCE_AUDIO_ENCODING_FORMAT,
                    i), PARAM_VALUE_AAC);
        }
        return setParams;
    }

    /**
     * Evaluates if the AAC audio codec is supported by the camera.
     *
     * @param parameters map containing the firmware capabilities, the wanted attribute is
     *                   Properties.Audio.Format.
     * @return {@code true} if the Audio.Format contains AAC, {@code false} in other cases
     */
    public static boolean hasAacFormat(Map<String, String> parameters) {
        String audioFormats = parameters.get(PARAM_PROPERTIES_AUDIO_FORMAT);
        if (audioFormats == null) {
            return false;
        }
        // The match is exact and case-sensitive, with no trimming: "g711,aac" gives true, but
        // "g711, aac" or "AAC" give false.
        return Arrays.asList(audioFormats.split(AUDIO_FORMAT_SEPARATOR)).contains(PARAM_VALUE_AAC);
    }

    /**
     * Evaluates if the desired audio codec is currently set for the given audio source.
     *
     * @param audioSourceIndex the audio source under analysis
     * @param parameters map containing the camera parameters, the wanted attribute is
     *                   AudioSource.AN.AudioEncoding.
     * @return {@code true} if the AudioSource.AN.AudioEncoding is set to AAC, {@code false} in
     * other cases
     */
    public static boolean isAacCodecSet(int audioSourceIndex, Map<String, String> parameters) {
        String encodingKey = String.format(Locale.US, PARAM_SOURCE_AUDIO_ENCODING_FORMAT,
                audioSourceIndex);
        String encoding = parameters.get(encodingKey);
        // Calling equals on the constant makes a missing key (null) give false.
        return PARAM_VALUE_AAC.equals(encoding);
    }

    private static final String PARAM_VALUE_AAC = "aac";
    private static final String PARAM_SOURCE_AUDIO_ENCODING_FORMAT =
            "AudioSource.A%d.AudioEncoding";
    private static final String AUDIO_FORMAT_SEPARATOR = ",";
    public static final String PARAM_PROPERTIES_AUDIO_FORMAT = "Properties.Audio.Format";
}
