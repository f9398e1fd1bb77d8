/*
 * Runs microphone capture on a background task. init() prepares the MicReader; captureAudioAsync()
 * then loops reading PCM blocks, resampling them to 16 kHz, mu-law encoding them and writing the
 * bytes to the caller's stream. The loop ends only on cancellation through stopAudioCapture(), a
 * read failure or a write failure, and each exit closes the stream and stops the reader. Errors
 * reach the caller only through the ErrorListener, because the returned task always completes
 * normally. micReaderLock is held by init() and by the whole capture loop, so the two never
 * overlap.
 */
package com.dortedex.acc.audio;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.analytics.AnalyticsAudioTransmission;
import com.dortedex.acc.audio.exception.AudioException;
import com.dortedex.acc.audio.exception.AudioReadException;
import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * A class that captures audio from the microphone on the Android device.
 *
 */
class CaptureMicAudioClient {

    interface ErrorListener {
        void onCaptureMicAudioError();
    }

    private final MicReader micReader;
    /**
     * Replaced on every captureAudioAsync() call, so stopAudioCapture() cancels only the most
     * recent capture.
     */
    private CancellationTokenSource cts;

    private final Object micReaderLock = new Object();

    CaptureMicAudioClient(MicReader micReader) {
        this.micReader = micReader;
    }

    CaptureMicAudioClient() {
        this(new MicReader());
    }

    /**
     * Must succeed before captureAudioAsync(). It blocks while a capture loop still holds the
     * lock.
     */
    void init() throws AudioException {
        synchronized (micReaderLock) {
            micReader.init();
        }
    }

    /**
     * Start capture of audio data from the microphone on the Android device, under the assumption that
     * init() has been successfully called before this method is called.
     *
     * @param audioOutputStream the audio data output stream
     * @param listener an error listener that is called when an error occurs during the audio capture.
     * @return the capture task
     */
    Task<Void> captureAudioAsync(final OutputStream audioOutputStream, final ErrorListener listener) {
        AxisLog.d("Start capturing audio from the microphone.");
        cts = new CancellationTokenSource();

        final Task<Void> captureTask = Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AudioReadException, IOException {
                captureMicAudio(audioOutputStream);
                return null;
            }
        });

        // The continuation swallows the fault by returning null. With a null listener, a capture
        // failure is neither reported nor logged here.
        return captureTask.continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                if (task.isFaulted() && (listener != null)) {
                    AxisLog.w("Failed to capture mic audio");
                    listener.onCaptureMicAudioError();
                }

                return null;
            }
        });
    }

    void stopAudioCapture() {
        if (cts == null) {
            AxisLog.d("Stop called but audio capture is not started.");
            return;
        }

        // Only the token is cancelled. The capture loop notices after its current read returns and
        // does the cleanup itself, so this call does not wait for the stream to close.
        if (!cts.isCancellationRequested()) {
            AxisLog.d("Stop capturing audio from the microphone by cancelling the task.");
            cts.cancel();

        } else {
            AxisLog.d("Tried to stop but the audio capture task is already cancelled.");
        }
    }

    private void captureMicAudio(OutputStream audioOutputStream) throws AudioReadException, IOException {
        synchronized (micReaderLock) {
            micReader.start();

            final int bufferSizeInShorts = micReader.getRecordingBufferSizeInShorts();
            final short[] readBuffer = new short[bufferSizeInShorts];

            int bytesRead;
            while (true) {
                // The value counts samples (shorts), not bytes, as returned by MicReader.read.
                bytesRead = micReader.read(readBuffer, 0, readBuffer.length);
                AxisLog.v("Read " + bytesRead + " sample(s) of audio data.");
                if (bytesRead == MicReader.READ_FAILURE) {
                    break;
                }

                // Checked after the read, so a block read after cancellation is dropped rather
                // than written.
                if (cts.isCancellationRequested()) {
                    AxisLog.d("Task has been cancelled - capture no more audio data.");
                    cleanup(audioOutputStream);
                    return;
                }

                short[] audioData = getAudioDataFromBuffer(readBuffer, bytesRead);

                // Resample to the 16 kHz streaming rate
                audioData = AudioResampler.resample(audioData, audioData.length
                        , micReader.getReadSampleRate()
                        , 16000.0);


                // At a mic rate of 16000 the resampler returns the same array. Encoding always
                // yields a new byte array with one byte per sample, so readBuffer can be refilled
                // by the next read while these bytes are written.
                byte[] muLawEncodedData = MuLawEncoder.encode(audioData);

                try {
                    audioOutputStream.write(muLawEncodedData, 0, muLawEncodedData.length);
                } catch (IOException e) {
                    AxisLog.e("Failed to write to output stream: " + e);
                    cleanup(audioOutputStream);
                    // Rethrowing faults the capture task, so the continuation calls the listener.
                    throw e;
                }
            }

            // Reached only when a read returns READ_FAILURE. The thrown exception faults the task
            // and triggers the listener.
            cleanup(audioOutputStream);
            AnalyticsAudioTransmission.logAudioTransmitFailure("mic_read_failure");
            throw new AudioReadException("Failed to read audio from the mic.");
        }
    }

    /**
     * Returns the recording buffer size of the MicReader, in shorts (16-bit PCM samples).
     */
    int getBufferSizeInShorts() {
        return micReader.getRecordingBufferSizeInShorts();
    }

    /**
     * Closes the caller's stream, which this class owns once capture starts, and then releases the
     * recorder through MicReader.stop().
     */
    private void cleanup(OutputStream audioDataOutputStream) throws IOException {
        AxisLog.d("Clean up the audio capturing. Close stream and stop/release the mic reader");
        audioDataOutputStream.close();
        micReader.stop();
    }

    /**
     * Trims a short read to its length. For example, a 640-sample buffer with 320 read becomes a
     * 320-element copy, while a full read returns the buffer itself, which the next read
     * overwrites.
     */
    private short[] getAudioDataFromBuffer(short[] readBuffer, int bytesRead) {
        if (bytesRead < readBuffer.length) {
            return Arrays.copyOf(readBuffer, bytesRead);
        }

        return readBuffer;
    }
}
