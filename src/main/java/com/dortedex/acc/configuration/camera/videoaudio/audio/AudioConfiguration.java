/*
 * Turns an audio on/off request for one video source into a single device parameter and sends it
 * through ParamClient, returning the task for that write. The package-private constructor accepts
 * a ParamClient from outside, while the public one creates its own.
 */
package com.dortedex.acc.configuration.camera.videoaudio.audio;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Map;

public class AudioConfiguration {

    private final ParamClient paramClient;

    public AudioConfiguration() {
        this(new ParamClient());
    }

    AudioConfiguration(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    /**
     * A negative videoSourceIndex throws IllegalArgumentException from the builder synchronously,
     * before any request is sent.
     */
    public Task<Void> configureAudioAsync(VapixDevice device, int videoSourceIndex, boolean enable,
                                          CancellationToken cancellationToken) {
        Map<String, String> parameters = AudioConfigurationParameterBuilder.
                buildParameters(videoSourceIndex, enable);
        return paramClient.setParametersAsync(device, cancellationToken, parameters);
    }
}
