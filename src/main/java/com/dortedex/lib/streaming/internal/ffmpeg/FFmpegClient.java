/*
 * Prepares and drives playback of one stream. clientSetup creates the FFmpegMediaExtractor, opens
 * the stream, reports the result to the listener, starts the VideoDecoder on the extractor, and
 * then starts a video submitter and an audio submitter. clientPlay then takes frames from the
 * extractor's queue and hands each one to the matching submitter until an EOF frame arrives or the
 * controller is stopping. Audio state and playback speed are stored here and passed on once the
 * submitters exist, so values set before setup still apply. Pause, resume and frame stepping are
 * passed to both submitters, and each call is skipped for a submitter that has not been created
 * yet.
 */
package com.dortedex.lib.streaming.internal.ffmpeg;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.AbstractStreamClient;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.lib.streaming.internal.audio.AudioSubmitterClient;
import com.dortedex.lib.streaming.internal.video.VideoDecoder;
import com.dortedex.lib.streaming.internal.video.VideoSubmitterClient;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;

import java.io.IOException;

/**
 * This client is responsible for setting up the stream using the {@link FFmpegMediaExtractor}
 * and starting the {@link VideoDecoder}. Additionally it is responsible for creating and starting
 * the two clients: {@link VideoSubmitterClient} and {@link AudioSubmitterClient}.
 * <p/>
 * This client reads the frames from the stream (using the FFmpegMediaExtractor)
 * and hands each frame to the respective client, retrying until the client accepts it.
 */

public class FFmpegClient extends AbstractStreamClient implements FFmpegMediaExtractor.MediaExtractorErrorListener {

    private static final String TAG = FFmpegClient.class.getSimpleName();
    /**
     * isCloseToBaseSpeed compares against this speed: 1.0005 counts as base speed because it is
     * within 0.001, while 1.002 does not.
     */
    public static final float BASE_PLAYBACK_SPEED = 1.0f;
    public static final float BASE_PLAYBACK_SPEED_TOLERANCE = 0.001f;
    /**
     * Cached settings, applied to the submitters right after clientSetup creates them.
     */
    private float playbackSpeed = BASE_PLAYBACK_SPEED;
    private boolean isAudioOn = true;

    private FFmpegMediaExtractor mediaExtractor;
    private VideoSubmitterClient videoSubmitter;
    private AudioSubmitterClient audioSubmitter;
    private VideoDecoder videoDecoder;
    private boolean enableNativeDebug;
    private FFmpegClientListener FFmpegClientListener;
    /**
     * Set when the EOF frame is read, and this ends the clientPlay loop.
     */
    private boolean eof;
    /**
     * When false, openDataSource does not start the producer thread, and startReadingFrames must
     * be called after setup or the frame queue stays empty.
     */
    private boolean readFramesImmediately;

    public FFmpegClient(VideoController videoController, VideoDecoder videoDecoder, StreamRequest request, FFmpegClientListener FFmpegClientListener, boolean readFramesImmediately) {
        super(videoController, request, VideoController.ThreadClient.FFMPEG_CLIENT);
        this.videoDecoder = videoDecoder;
        this.enableNativeDebug = request.nativeDebugEnabled();
        this.FFmpegClientListener = FFmpegClientListener;
        this.readFramesImmediately = readFramesImmediately;
    }

    /**
     * Only cancels the extractor. Closing it and clearing its queue happen in clientStop. The
     * submitter queues are then reset, and each step skips any member that setup has not created
     * yet.
     */
    public void stopStream() {
        if (mediaExtractor != null) {
            AxisLog.d(TAG, "Closing media extractor.");
            mediaExtractor.cancel();
        }
        resetBuffers();
    }

    public void resetBuffers() {
        if (videoSubmitter != null)
            videoSubmitter.clientReset();
        if (audioSubmitter != null)
            audioSubmitter.clientReset();
    }

    /**
     * The value is kept even when no audio submitter exists yet, so clientSetup can apply it
     * later.
     */
    public synchronized void setAudioOn(boolean isOn) {
        isAudioOn = isOn;
        if (audioSubmitter != null) {
            audioSubmitter.setAudioOn(isOn);
        }
    }

    /**
     * Once the submitter exists, its own state is returned rather than the cached flag.
     */
    public synchronized boolean isAudioOn() {
        if (audioSubmitter == null) {
            return isAudioOn;
        } else {
            return audioSubmitter.isAudioOn();
        }
    }

    /**
     * Cached for the video submitter, which clientSetup creates later if it does not exist yet.
     */
    public synchronized void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        if (videoSubmitter != null) {
            videoSubmitter.setPlaybackSpeed(playbackSpeed);
        }
    }

    @Override
    public synchronized void pauseStream() {
        AxisLog.d("Pausing stream");
        if (videoSubmitter != null) {
            videoSubmitter.pauseStream();
        }
        if (audioSubmitter != null) {
            audioSubmitter.pauseStream();
        }
        // The inherited timeout task is stopped and its reference cleared, so resumeStream starts
        // a new one.
        stopDecodingTimeoutTask();
        decodingTimeoutTask = null;
    }

    @Override
    public synchronized void resumeStream() {
        AxisLog.d("Resuming stream");
        if (videoSubmitter != null) {
            videoSubmitter.resumeStream();
        }

        if (audioSubmitter != null) {
            audioSubmitter.resumeStream();
        }
        startDecodingTimeoutTask();
    }

    @Override
    public synchronized void frameStepWithInfo(FrameStepInfo info) {
        if(videoSubmitter != null) {
            videoSubmitter.frameStepWithInfo(info);
        }
        if(audioSubmitter != null) {
            audioSubmitter.frameStepWithInfo(info);
        }
    }

    /**
     * Requires clientSetup to have created the extractor. The result is -1 when the stream has no
     * creation time that can be parsed.
     */
    public long getCreationTime() {
        return mediaExtractor.getCreationTime();
    }

    public static boolean isCloseToBaseSpeed(float playbackSpeed) {
        return Math.abs(playbackSpeed - BASE_PLAYBACK_SPEED) <= BASE_PLAYBACK_SPEED_TOLERANCE;
    }

    /* Starts filling the media extractor's frame buffer from the stream. */

    public void startReadingFrames() {
        // Each call starts another producer thread in the extractor, so call it once, and only
        // when readFramesImmediately was false.
        mediaExtractor.startReadingFramesFromStream();
    }

    @Override protected void clientStop() {
        // The extractor is cancelled first so that a blocked native read returns, then it is
        // closed, and then any frames still queued are dropped.
        if (mediaExtractor != null) {
            AxisLog.d(TAG, "Closing media extractor.");
            mediaExtractor.cancel();
            mediaExtractor.closeStream();
            AxisLog.d(TAG, "Clearing media extractor frame buffer.");
            mediaExtractor.release();
        }
    }

    @Override protected void clientSetup()
    {
        AxisLog.d(TAG, "Setup FFmpeg Client");
        mediaExtractor = new FFmpegMediaExtractor(this);
        // Closing the native stream when playback reaches STOPPED unblocks native calls that would
        // otherwise keep the extractor waiting.
        videoController.addOnStateChangedListener(new OnStateChangedListener() {
            @Override public void onStateChanged(VideoState state) {
                if (state == VideoState.STOPPED)
                    mediaExtractor.getRtspClient().closeStream();
            }
        });

        if (enableNativeDebug)
            mediaExtractor.enableNativeDebug();

        boolean success = openStream();

        if (FFmpegClientListener != null) {
            // The listener sees success only if the open worked and no stop began while the stream
            // was opening.
            FFmpegClientListener.streamOpened(this, success && !videoController.isStopping());
        }

        // We need to abandon what we were doing if opening the stream has failed.
        if (!success)
            return;

        // A stop requested during the open is honoured here, before the decoder is started.
        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Not playing, cancelling stream.");
            mediaExtractor.cancel();
            return;
        }

        try {
            // Blocks until the decoder is running. Each failure type is reported with an error
            // code, and the extractor is cancelled so that its reads stop.
            videoDecoder.startAndWaitForDecoder(mediaExtractor); // Throws
        } catch (IllegalStateException e) {
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            AxisLog.e(TAG, "Could not create video decoder." + e, e);
            mediaExtractor.cancel();
            return;
        } catch (IllegalArgumentException e) {
            videoController.error(VideoController.Error.OPENING_STREAM);
            AxisLog.e(TAG, "Could not create video decoder." + e, e);
            mediaExtractor.cancel();
            return;
        } catch (InvalidCodecException e) {
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            AxisLog.e(TAG, "Invalid codec, no matching hw codec found in the system." + e, e);
            mediaExtractor.cancel();
            return;
        } catch (InterruptedException | IOException e) {
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            AxisLog.e(TAG, "Could not create video decoder." + e, e);
            mediaExtractor.cancel();
            return;
        } catch (NullPointerException e) {
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            AxisLog.e(TAG, "Could not create video decoder. Codec type was null." + e, e);
            mediaExtractor.cancel();
            return;
        }

        // A stop may arrive while the decoder starts, so the decoder that was just started is
        // released as well.
        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Video controller is stopping after video decoder started, cancelling stream.");
            videoDecoder.release();
            mediaExtractor.cancel();
            return;
        }

        AxisLog.v(TAG, "Creating video and audio submitter threads!");
        // Both submitters take frames from the same extractor and are created only after the
        // decoder is ready.
        videoSubmitter = new VideoSubmitterClient(videoController, videoDecoder, request, mediaExtractor);
        audioSubmitter = new AudioSubmitterClient(videoController, request, mediaExtractor);
        audioSubmitter.setAudioOn(isAudioOn);
        // Cached settings are applied before the threads start, so the first frames use them.
        videoSubmitter.setPlaybackSpeed(playbackSpeed);
        AxisLog.d(TAG, "Starting video and audio submitter threads!");
        videoSubmitter.start();
        audioSubmitter.start();
    }

    @Override protected void clientPlay() {
        AxisLog.d(TAG, "PLAY started");
        int frameCount = 0;
        // The timeout task starts here and is reset every time an audio, video or EOF frame is
        // received.
        startDecodingTimeoutTask();
        MediaFrame frame;
        do {
            // Read next frame from the queue and check it is not null. null means that there are no frames
            // in the queue.
            frame = null;

            // The reason for this loop is that even if the data source is
            // copying frames to its own frame buffer from the stream, there
            // might be no frames on the frame queue if copying from the stream
            // takes a long time.
            while (frame == null) {
                // Each poll waits up to 40 ms, so an empty queue is checked roughly 25 times a
                // second.
                frame = mediaExtractor.readNextFrame();

                // Stopping is checked after every poll, so a stop is noticed within about one poll
                // interval even when no frames arrive.
                if (videoController.isStopping()) {
                    mediaExtractor.cancel();
                    break;
                }

                if (frame == null) {
                    AxisLog.v(TAG, "No frame read from queue. Queue is empty.");
                }
            }

            // A null frame here means the inner loop ended because of a stop.
            if (frame == null) {
                break;
            }

            frameCount++;

            // Note: Never break after sending a frame to the VideoDecoder.
            if(frame.getMediaType() == MediaFrame.MEDIATYPE_AUDIO) {
                AxisLog.v(TAG, "AUDIO_FRAME:ts: " + frame.getTimeStamp());
                resetDecodingTimeoutTask();
                sendAudioFrame(frame);
            }
            else if (frame.getMediaType() == MediaFrame.MEDIATYPE_VIDEO) {
                AxisLog.v(TAG, "VIDEO_FRAME:ts: " + frame.getTimeStamp());
                resetDecodingTimeoutTask();
                sendVideoFrame(frame);
            } else if (frame.getMediaType() == MediaFrame.MEDIATYPE_UNKNOWN && frame.getMediaStatus() == MediaFrame.MEDIASTATUS_STREAM_EOF) {
                AxisLog.v(TAG, "EOF_FRAME:ts: " + frame.getTimeStamp());
                eof = true;
                resetDecodingTimeoutTask();
                // The EOF frame goes to the video submitter so it can finish, and the outer loop
                // then exits because eof is set.
                sendVideoFrame(frame);
            }
        } while (!eof && !videoController.isStopping());
        stopDecodingTimeoutTask();
        AxisLog.d(TAG, "Done reading from stream. Handled " + frameCount + " frames.");
    }

    @Override
    public void onMediaExtractionError() {
        videoController.error(VideoController.Error.READING_STREAM);
    }

    /**
     * Retries in a tight loop until the submitter accepts the frame. A stop ends the retries and
     * the frame is dropped.
     */
    private void sendVideoFrame(MediaFrame frame)
    {
        boolean didSucceed = false;
        while (!videoController.isStopping() && !didSucceed) {
            didSucceed = videoSubmitter.addMediaFrame(frame);
        }
    }

    private void sendAudioFrame(MediaFrame frame) {
        boolean didSucceed = false;
        while(!videoController.isStopping() && !didSucceed) {
            didSucceed = audioSubmitter.addMediaFrame(frame);
        }
    }

    /**
     * Opens with retries. A failure caused by cancellation stops the controller, while any other
     * failure reports OPENING_FFMPEG_STREAM and cancels the extractor.
     */
    private boolean openStream() {
        // The offset is logged in whole seconds, so 12345 ms is shown as 12s.
        AxisLog.d(TAG, "Opening stream with offset " + request.getTargetTimeInMillis() / 1000 + "s");
        boolean useRetries = true;

        if (!mediaExtractor.openDataSource(request, readFramesImmediately, useRetries)) {
            if (mediaExtractor.isCancelled()) {
                AxisLog.d(TAG, "Stream opening was cancelled.");
                videoController.stop();
            } else {
                AxisLog.d(TAG, "Opening of stream failed.");
                videoController.error(VideoController.Error.OPENING_FFMPEG_STREAM);
                mediaExtractor.cancel();
            }
            return false;
        }
        AxisLog.d(TAG, "Opened stream.");
        return true;
    }

    /**
     * Called once per clientSetup, after the open attempt.
     */
    public interface FFmpegClientListener {
        void streamOpened(FFmpegClient client, boolean success);
    }
}
