/*
 * Switches a device's audio encoder to AAC during installation, and only when the device reports
 * audio support and an AAC format. One parameter read fetches the audio format list and the source
 * count. The continuation then chooses between three outcomes: a logged no-op success, a failed
 * task, or a write of the AAC settings for that many sources. Any failure in the chain is passed
 * to TranslateErrorContinuation, whose override supplies an AudioInstallationException with the
 * underlying cause.
 */
package com.dortedex.acc.setup.installation.audio;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.device.audio.AudioEncodingParameter;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Map;

/**
 * Installer of audio
 */
public class AudioInstallation {

    private static final String PARAM_AUDIO_SOURCE_NBR_OF_SOURCES = "AudioSource.NbrOfSources";
    /**
     * The same client does both the read and the write. The no-argument constructor builds its own
     * client, and the other constructor lets callers supply one.
     */
    private ParamClient paramClient;

    /**
     * Default constructor
     */
    public AudioInstallation() {
        paramClient = new ParamClient();
    }

    /**
     * Constructor.
     *
     * @param paramClient The client used to read and write device parameters.
     */
    public AudioInstallation(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    /**
     * Installs audio stream to aac
     *
     * @param deviceInstallationInstruction The device.
     * @param deviceInstallationData        The installation data.
     * @param ct                            The cancellation token, that can be used to cancel the task.
     * @return The task that will execute the installation.
     */
    public Task<Void> installAudioAsync(DeviceInstallationInstruction deviceInstallationInstruction, DeviceInstallationData deviceInstallationData, CancellationToken ct) {
        final VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();

        // The requested keys must match the keys the continuation looks up. If a key is renamed
        // here but not there, devices will be misjudged as lacking audio.
        return paramClient.getParametersAsync(vapixDevice, ct,
                "Properties.Audio.Format",
                PARAM_AUDIO_SOURCE_NBR_OF_SOURCES)
                .onSuccessTask(new SetAudioAacContinuation(vapixDevice, ct))
                .continueWith(
                        new TranslateErrorContinuation<AudioInstallationException>(AudioInstallationException.class) {
                            @Override
                            protected AudioInstallationException createException(Exception rootCause) {
                                return new AudioInstallationException("Failed to set audio aac encoder", rootCause);
                            }
                        });
    }

    /**
     * An inner class, so it can reach the enclosing instance's paramClient. It carries the device
     * and token so the write uses the same target and can be cancelled the same way as the read.
     */
    private class SetAudioAacContinuation implements Continuation<Map<String, String>, Task<Void>> {
        private final VapixDevice device;
        private final CancellationToken ct;

        public SetAudioAacContinuation(VapixDevice device, CancellationToken ct) {
            this.device = device;
            this.ct = ct;
        }

        @Override
        public Task<Void> then(Task<Map<String, String>> task) throws Exception {
            Map<String, String> readParams = task.getResult();
            // A missing format property is treated as a device without audio. The task succeeds
            // with null and nothing is written.
            if (!readParams.containsKey("Properties.Audio.Format")) {
                AxisLog.i("Will not set audio encoder, device does not support audio");
                return Task.forResult(null);
            }

            if (!AudioEncodingParameter.hasAacFormat(readParams)) {
                AxisLog.i("Will not set audio encoder, AAC not supported: " + readParams);
                return Task.forResult(null);
            }

            // From here on the device does support AAC, so missing or bad source data is a failure
            // rather than a silent skip.
            if (!readParams.containsKey(PARAM_AUDIO_SOURCE_NBR_OF_SOURCES)) {
                return Task.forError(new AudioInstallationException("Number of audio sources couldn't be parsed. Missing expected parameter: " + PARAM_AUDIO_SOURCE_NBR_OF_SOURCES));
            }

            final int nbrOfAudioSources;
            try {
                // The value must parse as an integer. For example, "2" gives two sources, while an
                // empty or non-numeric value produces InvalidServerResponseVapixException.
                nbrOfAudioSources = Integer.parseInt(readParams.get(PARAM_AUDIO_SOURCE_NBR_OF_SOURCES));
            } catch (NumberFormatException e) {
                return Task.forError(new InvalidServerResponseVapixException(
                        "The audio source number for " +
                                PARAM_AUDIO_SOURCE_NBR_OF_SOURCES +
                                " is not a valid number.",
                        e));
            }

            // Zero sources is rejected, because the device claims audio formats but has nothing to
            // encode. Any other parsed count, including a negative one, goes on to the write.
            if (nbrOfAudioSources == 0) {
                return Task.forError(new AudioInstallationException("Device has no audio source although it has support for various audio formats"));
            }

            return paramClient.setParametersAsync(device, ct,
                    AudioEncodingParameter.buildSetAacAudioParameters(nbrOfAudioSources));
        }
    }

}
