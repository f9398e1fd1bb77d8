package com.dortedex.acc.audio;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.analytics.AnalyticsAudioTransmission;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.audio.AudioClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * A client that transmit audio data (mic audio) to a VAPIX device.
 *
 */
public class AudioTransmitClient {
    /** Content size sent for the audio stream. */
    private static final int AUDIO_STREAMING_CONTENT_SIZE = 999999999;

    private final AudioClient audioClient;
    private InputStream audioDataInputStream;

    /**
     * Replaced on every transmitAudioAsync, so stopTransmission only cancels the most recent
     * transmission.
     */
    private CancellationTokenSource cts;

    public interface ErrorListener {
        void onAudioTransmissionError();
    }

    public AudioTransmitClient() {
        this(new AudioClient());
    }

    public AudioTransmitClient(AudioClient audioClient) {
        this.audioClient = audioClient;
    }

    /**
     * Start transmission of audio data from the microphone on the Android device to the speaker on the VAPIX device.
     *
     * @param device VAPIX device
     * @param audioDataInputStream the audio data input stream
     * @param listener an error listener that is called when an error occurs during the transmission.
     * @return the transmission task
     */
    public Task<Void> transmitAudioAsync(final VapixDevice device, final InputStream audioDataInputStream, final ErrorListener listener) {
        AxisLog.d("Start transmitting audio to device: " + device);

        // Keep reference to CancellationTokenSource so that transmission can be aborted.
        final CancellationTokenSource transmissionCts = new CancellationTokenSource();
        cts = transmissionCts;
        this.audioDataInputStream = audioDataInputStream;

        // The stream length is unknown, so a large fixed content size is declared. The stream is
        // expected to carry mu-law data matching the content type.
        return audioClient.transmitAudioStreamAsync(audioDataInputStream, true, true,
                AUDIO_STREAMING_CONTENT_SIZE, "audio/axis-mulaw-128", device, cts.getToken())
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task){
                        if (task.isFaulted()) {
                            AxisLog.e("Failed to transmit mic audio: " + task.getError());
                            // After stopTransmission the stream has been closed, so a fault at
                            // that point is expected and is kept out of analytics. The listener is
                            // still notified.
                            if (!transmissionCts.isCancellationRequested()) {
                                AnalyticsAudioTransmission.logAudioTransmitFailure("audio_transmit_client_failure", task.getError());
                            }
                            if (listener != null) {
                                listener.onAudioTransmissionError();
                            }
                        }

                        // The task is returned unchanged, so a fault still reaches the caller.
                        return task;
                    }
                });
    }

    /**
     * Stop the currently running audio transmission to the VAPIX device by cancelling the task.
     * This method can be called from another thread than the one used to call the transmitAudioAsync() method.
     */
    public void stopTransmission() {
        if (cts == null) {
            AxisLog.d("Stop called but audio transmission is not started.");
            return;
        }

        if (!cts.isCancellationRequested()) {
            AxisLog.d("Stop audio transmission to the VAPIX device by cancelling the task.");
            // Cancel before closing. Closing makes the transfer fail, and the continuation checks
            // the cancel flag to tell that failure apart from a real error.
            cts.cancel();
            closeStream();
        } else {
            AxisLog.d("Tried to stop but the audio transmission task is already cancelled.");
        }
    }

    /**
     * Transmits an empty buffer to the VAPIX device, so no audio is played on the device.
     */
    public Task<Void> transmitEmptyDataAsync(VapixDevice device) {
        // This token is new and never cancelled, so stopTransmission cannot abort this send.
        return audioClient.transmitAudioDataAsync(new byte[0], "audio/basic", device,
                new CancellationTokenSource().getToken());
    }

    private void closeStream() {
        if (audioDataInputStream != null) {
            try {
                AxisLog.d("Close audio data input stream");
                // A failure to close is only logged; stopping carries on.
                audioDataInputStream.close();
            } catch (IOException e) {
                AxisLog.e("Failed to close input stream: "+ e);
            }
        }
    }
}
