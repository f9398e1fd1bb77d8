package com.dortedex.lib.vapix3.audio;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.io.InputStream;
import java.util.Collections;

/**
 * Sends audio to the device through transmit.cgi. Any transmit can be preceded by a parameter read
 * whose only job is the pre-authentication round trip.
 */
public class AudioClient {
    private final static String AUDIO_SOURCE_A0_AUDIO_SUPPORT = "AudioSource.A0.AudioSupport";
    private final static String TRANSMIT_CGI_PATH = "axis-cgi/audio/transmit.cgi";

    public static final String CONTENT_TYPE_AUDIO_AXIS_MULAW_128 = "audio/axis-mulaw-128";
    public static final String CONTENT_TYPE_AUDIO_BASIC = "audio/basic";

    private final CgiClient cgiClient;
    private final ParamClient paramClient;

    public AudioClient() {
        this(new CgiClient(), new ParamClient());
    }

    public AudioClient(CgiClient cgiClient, ParamClient paramClient) {
        this.cgiClient = cgiClient;
        this.paramClient = paramClient;
    }

    /**
     * Transmits audio data to the device. A pre-authentication request is made before
     * sending the audio stream.
     *
     * @param audioStream Stream of audio data to transmit
     * @param contentLength The length size of the audio data
     * @param contentType The type of the audio stream e.g. {@link #CONTENT_TYPE_AUDIO_AXIS_MULAW_128}
     * @param device Device to transmit audio to
     * @param cancellationToken Token to control cancellation of the task
     * @return A {@link Task} representing the transmit audio request
     *
     * @deprecated Use {@link AudioClient#transmitAudioStreamAsync(InputStream, boolean, boolean, int, String, VapixDevice, CancellationToken)}
     * instead.
     */
    @Deprecated
    public Task<Void> transmitAudioDataAsync(final InputStream audioStream, final int contentLength,
                                             final String contentType, final VapixDevice device,
                                             final CancellationToken cancellationToken) {
        // onSuccessTask posts the audio only after pre-authentication succeeds. If that request
        // fails or is cancelled, nothing is posted and the returned task carries the same failure
        // or cancellation.
        return executePreAuthenticationRequestAsync(device, cancellationToken).onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                // An empty query map is sent here, unlike transmitAudioStreamAsync, which adds
                // parameters built from the continuous flag.
                return cgiClient.postAudioStreamAsync(device, TRANSMIT_CGI_PATH, Collections.<String, String>emptyMap(),
                        audioStream, contentLength, contentType, cancellationToken).makeVoid();
            }
        });
    }

    /**
     * Transmits an audio data stream to the device. This method does not pre-authenticate
     * the request like {@link AudioClient#transmitAudioDataAsync(InputStream, int, String, VapixDevice, CancellationToken)}.
     *
     * @param audioStream Stream of audio data to transmit
     * @param contentLength The length size of the audio data
     * @param contentType The type of the audio stream e.g. {@link #CONTENT_TYPE_AUDIO_AXIS_MULAW_128}
     * @param device Device to transmit audio to
     * @param cancellationToken Token to control cancellation of the task
     * @return A {@link Task} representing the transmit audio request
     *
     * @deprecated Use {@link AudioClient#transmitAudioStreamAsync(InputStream, boolean, boolean, int, String, VapixDevice, CancellationToken)}
     * instead.
     */
    @Deprecated
    public Task<Void> transmitAudioDataPreAuthSkippedAsync(final InputStream audioStream, final int contentLength,
                                                           final String contentType, final VapixDevice device,
                                                           final CancellationToken cancellationToken) {
        // Posts straight away, with no preceding request and no query parameters.
        return cgiClient.postAudioStreamAsync(device, TRANSMIT_CGI_PATH, Collections.<String, String>emptyMap(),
                audioStream, contentLength, contentType, cancellationToken).makeVoid();
    }

    /**
     * Transmits an audio data stream to the device.
     *
     * @param audioStream Stream of audio data to transmit
     * @param shouldPreAuthenticate True if the method should send a pre authentication
     * request before the audio request is sent.
     * @param isContinuous True if the audio is transmitted as a continuous stream.
     * @param contentLength The length size of the audio data
     * @param contentType The type of the audio data stream e.g. {@link #CONTENT_TYPE_AUDIO_AXIS_MULAW_128}
     * @param device Device to transmit audio to
     * @param cancellationToken Token to control cancellation of the task
     * @return A {@link Task} representing the transmit audio request
     */
    public Task<Void> transmitAudioStreamAsync(final InputStream audioStream, boolean shouldPreAuthenticate,
                                               final boolean isContinuous, final int contentLength,
                                               final String contentType, final VapixDevice device,
                                               final CancellationToken cancellationToken) {
        // A completed task, so the upload continuation below runs at once when pre-authentication
        // is off.
        Task<Void> preAuthenticateRequest = Task.forResult(null); // not pre-authenticating by default
        if (shouldPreAuthenticate) {
            preAuthenticateRequest = executePreAuthenticationRequestAsync(device, cancellationToken);
        }

        return preAuthenticateRequest.onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                // The query parameters depend only on isContinuous. makeVoid drops the response
                // body, so callers see only success or failure.
                return cgiClient.postAudioStreamAsync(device, TRANSMIT_CGI_PATH,
                        RequestBuilder.INSTANCE.getQueryParameters(isContinuous),
                        audioStream, contentLength, contentType, cancellationToken).makeVoid();
            }});
    }

    /**
     * Transmit a whole buffer of audio data to the device.
     *
     * Forwards the given buffer of audio data to the device. Note that this includes any
     * wave headers.
     *
     * @param data The audio data to transmit as a byte array.
     * @param contentType Either {@link #CONTENT_TYPE_AUDIO_BASIC} or
     * {@link #CONTENT_TYPE_AUDIO_AXIS_MULAW_128}
     * @param device The device to transmit the data to.
     * @param cancellationToken Token to control cancellation of the task
     * @return A {@link Task} representing the transmit audio request.
     */
    public Task<Void> transmitAudioDataAsync(final byte[] data, final String contentType,
                                                            final VapixDevice device,
                                                            final CancellationToken cancellationToken) {
        return executePreAuthenticationRequestAsync(device, cancellationToken).onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                // The whole buffer, wave headers included, is posted as one body with an empty
                // query map. This overload always pre-authenticates first.
                return cgiClient.postAsync(device, TRANSMIT_CGI_PATH, Collections.emptyMap(),
                        data, contentType, cancellationToken).makeVoid();
            }
        });
    }

    /**
     * Executes a request used to pre-authenticate a {@link AudioClient#transmitAudioDataAsync(InputStream, int, String, VapixDevice, CancellationToken)}
     * or {@link AudioClient#transmitAudioDataAsync(byte[], String, VapixDevice, CancellationToken)}
     * request to the device. Nothing is done when the device uses a proxy URL.
     */
    public Task<Void> executePreAuthenticationRequestAsync(VapixDevice device, CancellationToken cancellationToken) {
        // With a proxy URL no request is made and an already completed task is returned, so
        // callers can chain on the result either way.
        if (!device.usesProxyUrl()) {
            // Reads a single audio parameter. Only success or failure matters, since makeVoid
            // discards the values.
            return paramClient.getParametersAsync(device, cancellationToken,
                    Collections.singletonList(AUDIO_SOURCE_A0_AUDIO_SUPPORT)).makeVoid();
        }

        return Task.forResult(null);
    }
}
