package com.dortedex.acc.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;

import com.dortedex.acc.analytics.AnalyticsAudioTransmission;
import com.dortedex.acc.audio.exception.AudioException;
import com.dortedex.acc.audio.exception.AudioReadException;
import com.dortedex.lib.log.AxisLog;

/**
 * A simple wrapper class for {@link AudioRecord}.
 */
@SuppressWarnings({"MagicNumber", "FieldCanBeLocal"})
class MicReader {
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    // Equal to the 16 kHz streaming rate, so the resampler returns the read buffer unchanged.
    static final int OPTIMAL_READ_SAMPLE_RATE = 16000;
    // Samples read at this rate are resampled down by 16000 / 44100 ≈ 0.3628.
    private static final int FALLBACK_READ_SAMPLE_RATE = 44100; // CD quality fallback
    private static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    // AudioRecord.ERROR is also -1, and read passes it through unchanged, so it is treated as a
    // failure as well.
    static final int READ_FAILURE = -1;

    private int bufferSize;
    private AudioRecord audioRecorder;
    private AcousticEchoCanceler echoCanceler;
    private int readSampleRate;

    void init() throws AudioException {
        setupAudioRecorder();
    }

    /**
     * Starts the microphone audio input. Must be successfully {@link #init()}-ed before calling this.
     *
     * @throws IllegalStateException if called before the recorder is successfully initialized.
     * @throws AudioReadException if the audio read could not be started.
     */
    void start() throws AudioReadException {
        AxisLog.d("Start record audio from the mic.");
        if (audioRecorder == null) {
            throw new IllegalStateException("init() must be called before start()");
        }
        audioRecorder.startRecording();
    }

    /**
     * Stops the microphone audio input and releases any hardware recording devices. Prepares
     * for a new init()-start() cycle.
     */
    void stop() {
        AxisLog.d("Stop record audio from the mic.");
        if (audioRecorder == null) {
            AxisLog.d("Audio recorder already shut down.");
            return;
        }

        // Nulling the field makes stop safe to repeat, and makes start and read throw until init
        // runs again.
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }
        audioRecorder.release();
        audioRecorder = null;
    }

    /**
     * Reads a buffer of audio data to the given target array.
     *
     * @param target the output buffer
     * @param offsetInShorts the position in the buffer to begin writing
     * @param sizeInShorts the number of shorts to read
     *
     * @return the number of read shorts, or {@link #READ_FAILURE} on an invalid operation or bad value
     * error, which is also logged.
     */
    int read(short[] target, int offsetInShorts, int sizeInShorts) {
        if (audioRecorder == null) {
            throw new IllegalStateException("Audio recorder not initialized. Can't call read before start");
        }

        // On success the value is a sample count, which can be smaller than sizeInShorts.
        final int errorCode = audioRecorder.read(target, offsetInShorts, sizeInShorts);
        if (errorCode == AudioRecord.ERROR_INVALID_OPERATION || errorCode == AudioRecord.ERROR_BAD_VALUE) {
            AxisLog.e("Failed to read from audio recorder with error code: " + errorCode);
            return READ_FAILURE;
        }

        return errorCode; // Returned value indicates number of shorts read.
    }

    /** @return The buffer size of the initialized AudioRecorder, in shorts (i.e. not in bytes). */
    public int getRecordingBufferSizeInShorts() {
        // 16-bit mono PCM uses two bytes per sample, so a 1280-byte buffer gives 640 shorts.
        return bufferSize / 2;
    }

    /**
     * Returns the sample rate that the current audio capture buffer is captured at. This parameter
     * is needed to correctly resample to the correct output rate.
     */
    public int getReadSampleRate() {
        return readSampleRate;
    }

    /**
     * Tries to initialize the member AudioRecord audioRecorder with an optimal sample rate and
     * then fall back to sample rates if the optimal one may not work.
     *
     * @throws AudioReadException if initializing is not possible at all.
     */
    private void setupAudioRecorder() throws AudioReadException {
        // IllegalArgumentException is caught only for the first rate. At the fallback rate it
        // propagates to the caller.
        try {
            // First try with an optimal sample rate
            setupAudioRecorder(OPTIMAL_READ_SAMPLE_RATE);
        } catch (AudioReadException | IllegalArgumentException e) {
            // Fall-back sample rate
            try {
                setupAudioRecorder(FALLBACK_READ_SAMPLE_RATE);
            } catch (AudioReadException audioReadException) {
                AxisLog.w("AudioRecord could not be initialized correctly with the specified parameters.");
                AnalyticsAudioTransmission.logAudioTransmitFailure("audio_record_setup_failure");
                throw audioReadException; // Nope, nothing will work.
            }
        }
    }

    private void setupAudioRecorder(int readSampleRate) throws AudioReadException {
        bufferSize = calculateRecordingBufferSize(readSampleRate);
        initializeAudioRecorder(bufferSize, readSampleRate);
        this.readSampleRate = readSampleRate; // Only updated if AudioRecord initializing succeeds
    }

    /**
     * @param bufferSize the buffer size in bytes.
     * @param readSampleRate the desired sample rate to use.
     */
    private void initializeAudioRecorder(int bufferSize, int readSampleRate) throws AudioReadException {
        // The platform's minimum buffer size is used as is.
        audioRecorder = new AudioRecord(AUDIO_SOURCE, readSampleRate, CHANNEL_CONFIGURATION, AUDIO_FORMAT, bufferSize);
        final int sessionId = audioRecorder.getAudioSessionId();
        tryEnableEchoCancellation(sessionId);
        // The constructor can produce an uninitialised instance instead of throwing, so the state
        // check decides success.
        if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            if (echoCanceler != null) {
                echoCanceler.release();
                echoCanceler = null;
            }
            audioRecorder.release();
            audioRecorder = null;
            throw new AudioReadException("Failed to initialize mic audio recording");
        }
    }

    // Every failure here is only logged; recording continues without echo cancellation.
    private void tryEnableEchoCancellation(int sessionId) {
        if (!AcousticEchoCanceler.isAvailable()) {
            AxisLog.w("Echo cancellation not available");
            return;
        }

        echoCanceler = AcousticEchoCanceler.create(sessionId);
        if (echoCanceler == null) {
            AxisLog.d("Device does not implement AcousticEchoCanceler");
            return;
        }

        // setEnabled is skipped when the effect is already on.
        if (echoCanceler.getEnabled()) {
            AxisLog.d("Echo cancellation already enabled");
            return;
        }

        final int errorCode = echoCanceler.setEnabled(true);
        if (errorCode != AudioEffect.SUCCESS) {
            AxisLog.e("Failed to enable echo cancellation, error: " + errorCode);
            return;
        }

        AxisLog.d("Echo cancellation enabled successfully");
    }

    private int calculateRecordingBufferSize(int readSampleRate) throws AudioReadException {
        final int minBufferSize = AudioRecord.getMinBufferSize(readSampleRate, CHANNEL_CONFIGURATION, AUDIO_FORMAT);
        // getMinBufferSize() returns ERROR or ERROR_BAD_VALUE if the input parameters are invalid
        if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            throw new AudioReadException("Failed to determine minimum audio recorder buffer size with error code: " + minBufferSize);
        }
        return minBufferSize;
    }
}
