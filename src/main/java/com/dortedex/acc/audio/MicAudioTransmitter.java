/*
 * Connects mic capture to network transmission. startAsync() initializes the microphone on a
 * background task and joins a pipe: CaptureMicAudioClient fills the write end with encoded audio
 * while AudioTransmitClient streams the read end to the device. audioTransmitLock serializes
 * startup against stop(), so a stop either prevents startup or waits until both halves have
 * started and then stops both. Errors from capture, transmission or startup all go to
 * handleError(), which reports at most once per start.
 */
package com.dortedex.acc.audio;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.audio.exception.AudioException;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A class that captures audio from the microphone on the Android device and transmits this audio
 * to a connected VAPIX device.
 *
 */
public class MicAudioTransmitter implements
        CaptureMicAudioClient.ErrorListener,
        AudioTransmitClient.ErrorListener {

    public interface ErrorListener {
        void onMicAudioTransmissionError();
    }

    private final AudioTransmitClient audioTransmitClient;
    private final CaptureMicAudioClient captureMicAudioClient;
    private final AtomicBoolean hasError = new AtomicBoolean(false);
    private ErrorListener listener;
    private boolean isAudioTransmitStopped = false;

    private final Object audioTransmitLock = new Object();

    MicAudioTransmitter(AudioTransmitClient audioTransmitClient, CaptureMicAudioClient captureMicAudioClient) {
        this.audioTransmitClient = audioTransmitClient;
        this.captureMicAudioClient = captureMicAudioClient;
    }

    public MicAudioTransmitter() {
        this(new AudioTransmitClient(), new CaptureMicAudioClient());
    }

    /**
     * Start capture and transmission of audio data from the microphone on the Android device to
     * the speaker on the VAPIX device.
     *
     * @param vapixDevice VAPIX device
     * @param listener an error listener that is called when an error occurs.
     * @return the start task
     */
    public Task<Void> startAsync(final VapixDevice vapixDevice, final ErrorListener listener) {
        synchronized (audioTransmitLock) {
            AxisLog.d("Start capture and transmission of audio");
            this.listener = listener;
            // Resetting these lets a new start after a stop or an error run its startup and report
            // errors again.
            this.hasError.set(false);
            this.isAudioTransmitStopped = false;
        }

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AudioException, IOException {

                synchronized (audioTransmitLock) {
                    // stop() ran between the reset above and this background step, so nothing is
                    // started.
                    if (isAudioTransmitStopped) {
                        AxisLog.d("Capture and transmission of audio cancelled during startAsync.");
                        return null;
                    }

                    captureMicAudioClient.init();

                    final PipedOutputStream audioDataOutputStream = new PipedOutputStream();
                    // The pipe capacity in bytes equals the sample count of one mic read. Mu-law
                    // uses one byte per sample, so one unresampled block fits.
                    final PipedInputStream audioDataInputStream = new PipedInputStream(captureMicAudioClient.getBufferSizeInShorts());
                    audioDataOutputStream.connect(audioDataInputStream);

                    // Both calls return at once with running tasks. Their tasks are not kept, and
                    // failures arrive through the listener callbacks below.
                    captureMicAudioClient.captureAudioAsync(audioDataOutputStream, MicAudioTransmitter.this);
                    audioTransmitClient.transmitAudioAsync(vapixDevice, audioDataInputStream, MicAudioTransmitter.this);
                }

                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {

                if (task.isFaulted()) {
                    AxisLog.e("Starting capture and transmission of audio failed!");
                    handleError();
                    // Rethrowing keeps the returned task faulted after the shared error handling
                    // has stopped everything.
                    throw task.getError();
                }
                return null;
            }
        });
    }

    public void stop() {
        synchronized (audioTransmitLock) {
            AxisLog.d("Stop capture and transmission of audio.");
            // Stopping transmission also closes the pipe's read end. The capture loop's own
            // cleanup closes the write end once it sees the cancellation.
            audioTransmitClient.stopTransmission();
            captureMicAudioClient.stopAudioCapture();

            isAudioTransmitStopped = true;
        }
    }

    @Override
    public void onCaptureMicAudioError() {
        handleError();
    }

    @Override
    public void onAudioTransmissionError() {
        handleError();
    }

    private void handleError() {
        // getAndSet lets only the first error since the last startAsync stop the pipeline and call
        // the listener. Later errors from either half are ignored.
        if (!hasError.getAndSet(true)) {
            AxisLog.d("Report mic audio transmission error and stop the transmission.");
            stop();

            if (listener != null) {
                listener.onMicAudioTransmissionError();
            }

        }
    }
}
