/*
 * Pulls decoded PCM buffers from a MediaCodec and writes them to an AudioTrack, keeping audio
 * inside a window around the controller's master timestamp. clientSetup creates and starts the
 * track that clientPlay writes to. clientPlay runs a dequeue loop until the controller is
 * STOPPING. Buffers before the target time, or while audio is off, are released without playing.
 * Audio too far ahead of the master clock waits in 5 ms steps. Audio too far behind enters
 * catch-up mode: the track is flushed, AudioSyncHelper is told to wait for audio, and buffers are
 * dropped until audio is close to the clock again.
 */
package com.dortedex.lib.streaming.internal.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioStreamType;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.AbstractClient;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.mobileapps.rtspclient.lib.AudioParameters;

import java.nio.ByteBuffer;

public class AudioRenderingClient extends AbstractClient {
    private static final String TAG = AudioRenderingClient.class.getSimpleName();
    /**
     * Dequeue waits at most 100 ms, so the loop rechecks isStopping even when the decoder produces
     * nothing.
     */
    private static final int TIMEOUT_DEQUEUE_OUTPUT_MICROS = 100000;
    private static final int MICROS_PER_MILLIS = 1000;

    private final MediaCodec mediaCodec;
    private final AudioStreamType audioStreamType;
    /**
     * Buffers with presentation time below this are released unplayed until
     * checkIfStartTimeIsReached latches.
     */
    private final long targetTimeMicros;

    private AudioParameters audioParams;
    private AudioTrack audioTrack;
    /**
     * Holds the duration of one video frame in microseconds, used to widen the sync windows.
     */
    private int frameRateInMicros;
    private boolean targetTimeReached;
    private boolean isAudioOn = true;
    /**
     * While true, decoded audio is released without being written to the track.
     */
    private boolean catchUpMode;

    /**
     * Tolerance of 150,000 µs added to one frame duration to form the waiting and catch-up
     * windows.
     */
    private static final int CATCH_UP_LIMIT_MICROS = 150 * MICROS_PER_MILLIS;

    public AudioRenderingClient(final VideoController videoController,
                                final MediaCodec mediaCodec,
                                final StreamRequest streamRequest,
                                final AudioParameters audioParameters,
                                final long creationTime) {
        super(videoController, VideoController.ThreadClient.AUDIO_RENDER_CLIENT);
        this.mediaCodec = mediaCodec;
        this.audioParams = audioParameters;
        this.audioStreamType = streamRequest.getAudioStreamType();
        this.targetTimeMicros = calculateTargetTime(streamRequest, creationTime);
        // Integer division: 15 fps gives 1000 / 15 = 66, then 66,000 µs; 30 fps gives 33,000 µs.
        int frameRate = 15;
        if (streamRequest.getFrameRate() != 0) {
            frameRate = streamRequest.getFrameRate();
        }
        frameRateInMicros = MICROS_PER_MILLIS / frameRate * MICROS_PER_MILLIS;
        // On STOPPING this calls continueExecution(false), the same call clientStop makes.
        videoController.addOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState state) {
                if (state == VideoState.STOPPING) {
                    continueExecution(false);
                }
            }
        });

    }

    @Override
    public void pauseStream() {
        isStreamPaused = true;
    }

    @Override
    public void resumeStream() {
        continueExecution(true);
    }

    @Override
    public void frameStepWithInfo(final FrameStepInfo info) {

    }

    @Override
    protected void clientSetup() {
        AxisLog.d(TAG,"Setup AudioRendering Client");
        // Two channels map to stereo; any other count is played as mono.
        int channel = audioParams.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat
                .CHANNEL_OUT_MONO;
        // The track buffer is the platform minimum for this rate and 16-bit PCM, which keeps
        // queued audio short.
        int minBufSize = AudioTrack.getMinBufferSize(audioParams.sampleRate, channel,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(audioStreamType.getValue(),
                                    audioParams.sampleRate,
                                    channel,
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    minBufSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    @Override
    protected void clientPlay() {
        AxisLog.d(TAG,"ClientPlay in AudioRendering Client");
        playLoop: while (!videoController.isStopping()) {
            // Fetched again on every pass, so INFO_OUTPUT_BUFFERS_CHANGED only needs logging.
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

            int audioOutputBufferIndex;
            try {
                audioOutputBufferIndex = mediaCodec.dequeueOutputBuffer(
                        audioBufferInfo, TIMEOUT_DEQUEUE_OUTPUT_MICROS);
            } catch (IllegalStateException e) {
                AxisLog.d(TAG,"AUDIO Illegal state in MediaCodec.");
                videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                break;
            }

            switch (audioOutputBufferIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    AxisLog.d(TAG,"AUDIO INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat audioFormat = mediaCodec.getOutputFormat();
                    AxisLog.d(TAG,"AUDIO INFO_OUTPUT_FORMAT_CHANGED, outputFormat=" + audioFormat);
                    // Matches the track's playback rate to the sample rate the decoder reports.
                    audioTrack.setPlaybackRate(audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    AxisLog.v(TAG,"AUDIO INFO_TRY_AGAIN_LATER " +
                                     "-no output from decoder available");
                    break;
                default:
                    if (!videoController.isStopping() && sleepIfPaused()) {
                        boolean timeReached = checkIfStartTimeIsReached(audioBufferInfo);
                        boolean shouldRenderAudio = timeReached && isAudioOn;
                        // Dropped buffers are released here, and continue skips to the next
                        // dequeue.
                        if (!shouldRenderAudio) {
                            mediaCodec.releaseOutputBuffer(audioOutputBufferIndex, false);
                            continue;
                        }

                        try {
                            ByteBuffer outputBuffer = outputBuffers[audioOutputBufferIndex];
                            // The chunk is copied out so the codec buffer can be released
                            // regardless of whether it is written.
                            final byte[] audioChunk = new byte[audioBufferInfo.size];
                            AxisLog.v(TAG,"AUDIO BUFFER SIZE:" + audioBufferInfo.size +
                                             " timeStampUs:" + audioBufferInfo.presentationTimeUs);
                            outputBuffer.get(audioChunk);
                            outputBuffer.clear();

                            // Leaves catch-up once audio passes master minus one frame. The buffer
                            // that ends catch-up is written in this same pass.
                            if (catchUpMode && audioBufferInfo.presentationTimeUs > audioCaughtUpBoundary()) {
                                AxisLog.d(TAG, "Audio has caught up!");
                                catchUpMode = false;
                                AudioSyncHelper.setWaitForAudio(false);
                            }

                            // With 15 fps the upper bound is master + 66,000 + 150,000 = master +
                            // 216,000 µs; later buffers wait for the clock to move.
                            while (audioBufferInfo.presentationTimeUs > videoCatchUpBoundary()) {
                                AxisLog.v(TAG, "Audio is waiting for video.");
                                AxisLog.v(TAG, "Current audio time: " + audioBufferInfo.presentationTimeUs);
                                AxisLog.v(TAG, "Maximum audio target time: " + videoCatchUpBoundary());
                                catchUpMode = false;
                                Thread.sleep(5);

                                // A stop or pause during the wait releases the buffer and restarts
                                // the outer loop.
                                if (videoController.isStopping() || !sleepIfPaused()) {
                                    mediaCodec.releaseOutputBuffer(audioOutputBufferIndex, false);
                                    continue playLoop;
                                }
                            }

                            // Example at 15 fps with master 1,000,000: a buffer at 700,000 is
                            // below 784,000 and starts catch-up, and dropping lasts until a buffer
                            // is past 934,000.
                            if (catchUpMode || audioBufferInfo.presentationTimeUs < audioCatchUpBoundary()) {
                                AxisLog.d(TAG, "Audio in catch up mode.");
                                AxisLog.v(TAG, "Current audio time: " + audioBufferInfo.presentationTimeUs);
                                AxisLog.v(TAG, "Minimum audio target time: " + audioCatchUpBoundary());

                                // The flush and sync signals happen only on entering catch-up, not
                                // on each dropped buffer.
                                if (!catchUpMode) {
                                    flushAudioTrack();
                                    AudioSyncHelper.setWaitForAudio(true);
                                    AudioSyncHelper.startBufferingTimeout();
                                }
                                catchUpMode = true;
                            }

                            // In STOPPING or STOPPED the buffer is released unplayed. The break
                            // leaves only the switch, and the loop condition then ends playback.
                            if (!videoController.isStopping() && !videoController.isStopped()) {
                                if (audioChunk.length > 0 && !catchUpMode) {
                                    AxisLog.v(TAG,"PLAY AUDIO PACKET.");
                                    audioTrack.write(audioChunk, 0, audioChunk.length);
                                }
                                mediaCodec.releaseOutputBuffer(audioOutputBufferIndex, false);
                            } else {
                                mediaCodec.releaseOutputBuffer(audioOutputBufferIndex, false);
                                break;
                            }

                        } catch (Exception ex) {
                            AxisLog.exception(ex);
                            try {
                                mediaCodec.releaseOutputBuffer(audioOutputBufferIndex, false);
                            } catch (IllegalStateException e) {
                                AxisLog.d(TAG, "AUDIO output buffer was already released.");
                            }
                            if (ex instanceof InterruptedException) {
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void clientStop() {
        // Pausing and flushing before release drops any queued audio instead of letting it play
        // out.
        audioTrack.pause();
        audioTrack.flush();
        audioTrack.release();
        continueExecution(false);
    }

    public void setAudioOn(final boolean audioOn) {
        AxisLog.d((audioOn ? "Enabling" : "Disabling") + " audio");
        isAudioOn = audioOn;
    }

    public boolean isAudioOn() {
        return isAudioOn;
    }

    /**
     * Discards audio queued in the track and restarts playback, so the next write plays at once.
     * It does nothing before clientSetup creates the track.
     */
    public void flushAudioTrack() {
        try {
            if (audioTrack != null) {
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.play();
            }
        } catch (IllegalStateException e) {
            AxisLog.d("Couldn't pause audiotrack because it was most likely never started.");
        }
    }

    /**
     * Lower edge of the window: master minus one frame minus 150 ms; audio below it triggers
     * catch-up.
     */
    private long audioCatchUpBoundary() {
        return videoController.getMasterTimestampInMicros() - (frameRateInMicros + CATCH_UP_LIMIT_MICROS);
    }

    /**
     * Upper edge: master plus one frame plus 150 ms; audio above it waits.
     */
    private long videoCatchUpBoundary() {
        return videoController.getMasterTimestampInMicros() + (frameRateInMicros + CATCH_UP_LIMIT_MICROS);
    }

    /**
     * Audio above master minus one frame counts as caught up.
     */
    private long audioCaughtUpBoundary() {
        return videoController.getMasterTimestampInMicros() - frameRateInMicros;
    }

    private boolean checkIfStartTimeIsReached(final MediaCodec.BufferInfo audioBufferInfo) {
        // The result latches: once one buffer reaches the target, later buffers pass even if their
        // timestamps are lower.
        if (!targetTimeReached) {
            if (audioBufferInfo.presentationTimeUs >= targetTimeMicros) {
                AxisLog.d(TAG, "Target time reached. " + audioBufferInfo.presentationTimeUs + ":" +
                    targetTimeMicros);
                targetTimeReached = true;
            } else {
                AxisLog.d(TAG, "Target time not reached. " + audioBufferInfo.presentationTimeUs +
                        ":" + targetTimeMicros);
                return false;
            }
        }
        return true;
    }
}
