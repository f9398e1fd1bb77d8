package com.dortedex.lib.streaming.internal.video;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.AbstractClient;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.lib.util.TimeoutTask;

import java.util.HashSet;
import java.util.Set;

class VideoRenderingClient extends AbstractClient {

    private static final String TAG = VideoRenderingClient.class.getSimpleName();

    /**
     * This bounds how long one pass can block, and so how often the stopping and flush conditions
     * are rechecked.
     */
    private static final int DEQUEUE_OUTPUT_TIMEOUT_MICROS = 100000; // 100 ms
    private static final int MAX_FRAME_RATE_AT_FRAME_DROPPING = 30;
    private static final long END_OF_STREAM_MICRO_OFFSET = 1000; // 1 ms in microseconds

    // Options
    private final VideoDecoder videoDecoder;
    private final long targetTimeMicros;
    private final boolean useFastForwardWhenBehind;
    private final int renderTimeoutMillis;
    private final int frameRate;

    // Timing
    private long baseTimestampMillis;
    private long baseTimeMillis;
    private long lastFrameExpectedPresentationTimeMillis;
    private long lastFrameRenderedTimeMillis;
    private float playbackSpeed;
    private float playbackSpeedAdjustedFrameRate;

    private long lastKnownRenderedPtsMicro;

    // State
    private boolean pauseAfterFirstFrameRendered;
    private long pausedTimestampMillis;
    private final Set<Integer> frameIndexRenderMask = new HashSet<>();
    private int frameCount = 0;
    private boolean isFirstFrame = true;
    private boolean playbackSpeedChanged;
    private boolean targetTimeReached;
    private boolean renderingStarted;
    private FrameStepInfo frameStepInfo;
    private TimeoutTask renderTimeoutTask;

    VideoRenderingClient(VideoController videoController, VideoDecoder videoDecoder,
                         StreamRequest streamRequest, long creationTimestampMillis) {
        super(videoController, VideoController.ThreadClient.VIDEO_RENDER_CLIENT);
        this.videoDecoder = videoDecoder;
        this.playbackSpeed = 1.0f;
        this.lastKnownRenderedPtsMicro = 0;

        // Options
        this.targetTimeMicros = calculateTargetTime(streamRequest, creationTimestampMillis);
        this.useFastForwardWhenBehind = streamRequest.useFastForwardWhenBehind();
        this.pauseAfterFirstFrameRendered = streamRequest.pauseAfterFirstFrameRendered();
        this.renderTimeoutMillis = calculateRenderTimeout(
                streamRequest.getRenderTimeoutInMillis(), AudioSyncHelper.hasAudioStream());
        this.renderTimeoutTask = createTimeoutTask(renderTimeoutMillis);


        videoController.addOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState newState) {
                if (newState == VideoState.STOPPING) {
                    continueExecution(false);
                }
            }
        });

        // Falls back to 15 fps when no positive rate was requested. This must be set before
        // calculateFrameRateAdjustments, which reads it.
        frameRate = (streamRequest.getFrameRate() > 0) ? streamRequest.getFrameRate() : 15;

        calculateFrameRateAdjustments();
    }

    void setPlaybackSpeed(final float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        calculateFrameRateAdjustments();
        playbackSpeedChanged = true;
        AxisLog.d("Playback speed set to " + playbackSpeed);
    }

    @Override
    public void pauseStream() {
        pausedTimestampMillis = System.currentTimeMillis();
        isStreamPaused = true;
        renderTimeoutTask.stop();
    }

    @Override
    public void resumeStream() {
        continueExecution(true);
        // The pause length shifts the stream anchor, and isFirstFrame forces a fresh anchor on the
        // next frame. The old timeout task was stopped in pauseStream, so a new one is created and
        // started.
        final long sleepTimeMillis = System.currentTimeMillis() - pausedTimestampMillis;
        pausedTimestampMillis = 0;
        baseTimestampMillis += sleepTimeMillis;
        baseTimeMillis = System.currentTimeMillis();
        isFirstFrame = true;
        // Cleared so that resuming is not followed by another automatic pause.
        pauseAfterFirstFrameRendered = false;
        (renderTimeoutTask = createTimeoutTask(renderTimeoutMillis)).start();
    }

    @Override
    protected void clientSetup() {
        AxisLog.d(TAG, "Setup Rendering Client");
    }

    @Override
    protected void clientPlay() {
        AxisLog.d(TAG, "ClientPlay in Rendering Client");
        renderTimeoutTask.start();
        while (!videoController.isStopping()) {
            // Spins without dequeuing until the decoder no longer reports that a flush is needed.
            if (videoDecoder.isFlushNeeded()) continue;

            // Get buffer info from decoder once per loop.
            final BufferInfo info = new BufferInfo();

            int index;
            try {
                index = videoDecoder.getDecoder().dequeueOutputBuffer(info, DEQUEUE_OUTPUT_TIMEOUT_MICROS);
            } catch (IllegalStateException e) {
                // It is not OK to catch this exception, but this is what the API dictates at the moment.
                // We assume this exception is thrown only when MediaCodec has entered error state
                // or when surface was removed by us or user.
                AxisLog.d(TAG, "Illegal state in MediaCodec, either too high resolution or surface was removed by user pressing back.");
                videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                break;
            }
            switch (index) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    // The storage associated with the direct ByteBuffer may already be unmapped,
                    // so attempting to access data through the old output buffer array could
                    // lead to a native crash.
                    AxisLog.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat outputFormat;
                    try {
                        outputFormat = videoDecoder.getDecoder().getOutputFormat();
                    } catch (IllegalStateException e) {
                        AxisLog.e("Illegal state in MediaCodec, failed to get output format.");
                        videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                        break;
                    }
                    AxisLog.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED, outputFormat=" + outputFormat);
                    videoController.newMediaSize(outputFormat.getInteger(MediaFormat.KEY_WIDTH),
                            outputFormat.getInteger(MediaFormat.KEY_HEIGHT));
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    // MediaCodec.dequeueOutputBuffer() timed out, no output available yet.
                    AxisLog.v(TAG, "INFO_TRY_AGAIN_LATER -no output from decoder available");
                    break;
                default:
                    // Empty buffers and paused playback do not feed the watchdog, so a run of only
                    // empty buffers lets it fire.
                    if (!isEmpty(info) && !isStreamPaused) {
                        // Reset watch dog timeout on each new buffer except for empty
                        // buffers as they do not provide any useful video frame. If we
                        // just have empty buffers it means network connectivity has been
                        // lost.
                        renderTimeoutTask.reset();
                    }

                    // Captured before synchronizeDisplayRate runs, because that call clears
                    // isFirstFrame on the first timed frame; read afterwards, the
                    // pause-after-first-frame request would never fire.
                    final boolean pauseRightAfterRender = isFirstFrame && pauseAfterFirstFrameRendered;
                    boolean timeToRenderFrame = synchronizeDisplayRate(info) && shouldRenderFrame();

                    // Checked again because the wait in synchronizeDisplayRate may have lasted
                    // while a flush was requested.
                    if (videoDecoder.isFlushNeeded()) continue; // Flush has been requested

                    if (!videoController.isStopping()) {
                        // Here we render fresh frame from the decoder.
                        try {
                            // While stepping, decoded frames before the step target are released
                            // without being drawn but still counted. Only the target frame is
                            // drawn.
                            if (isFrameStepping() && !videoDecoder.isFrameRenderTargetReached()) {
                                AxisLog.v("Target frame not yet reached for frame step, skip rendering this frame");
                                videoDecoder.getDecoder().releaseOutputBuffer(index, false);
                                videoDecoder.increaseRenderedFrameCount();
                                continue;
                            }
                            // A step frame is always drawn, whatever the timing check decided.
                            timeToRenderFrame = isFrameStepping() || timeToRenderFrame;
                            videoDecoder.getDecoder().releaseOutputBuffer(index, timeToRenderFrame);
                            videoDecoder.increaseRenderedFrameCount();

                            // Frame stepping is now done
                            clearFrameStepInfo();

                            if (pauseRightAfterRender && timeToRenderFrame) {
                                AxisLog.d("First frame has been rendered, now pausing stream");
                                pauseStream();
                                pauseAfterFirstFrameRendered = false;
                            }

                            // These are the reference points for the behind-schedule re-sync,
                            // which only runs when fast forward is off.
                            if (!useFastForwardWhenBehind) {
                                lastFrameRenderedTimeMillis = System.currentTimeMillis();
                                lastFrameExpectedPresentationTimeMillis = info.presentationTimeUs / 1000;
                            }
                        } catch (IllegalStateException e) {
                            // It is not OK to catch this exception, but this is what the API dictates at the moment.
                            // We assume this exception is thrown only when MediaCodec has entered error state.
                            AxisLog.e("Illegal state in MediaCodec, failed to release output buffer.");
                            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                            break;
                        }
                        // This code must not run when we skip a frame.
                        if (timeToRenderFrame) {
                            // Render started, but at this point we cannot be sure we will see
                            // any frames right away (timestamp might be x seconds into the stream)
                            if (!renderingStarted) {
                                videoController.renderingStarted();
                                renderingStarted = true;
                            }
                            // Signal the video controller to update its timestamp cache.
                            final long postedPtsMicro = isFlagSet(info.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM) ?
                                    lastKnownRenderedPtsMicro + END_OF_STREAM_MICRO_OFFSET :
                                    info.presentationTimeUs;
                            videoController.notifyNewTimestampInMicroseconds(postedPtsMicro);
                            lastKnownRenderedPtsMicro = postedPtsMicro;
                        }
                        AxisLog.v(TAG, "FRAME " +
                                (timeToRenderFrame ? "RENDERED" : "SKIPPED") +
                                ": " +
                                frameCount +
                                ":" +
                                info.presentationTimeUs);
                    }
                    frameCount++;
                    break;
            }

            // All decoded frames have been rendered, we can stop playing now
            if (isFlagSet(info.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
                AxisLog.d(TAG, "BUFFER_FLAG_END_OF_STREAM, stop rendering.");
                // Also clear the last known rendered PTS.
                lastKnownRenderedPtsMicro = 0;
                videoController.done();
                break;
            }
        }
        renderTimeoutTask.stop();
    }

    @Override
    protected void clientStop() {
        continueExecution(false);
        renderTimeoutTask.stop();
    }

    @Override
    public void frameStepWithInfo(FrameStepInfo info) {
        frameStepInfo = info;
        continueExecution(false);
    }

    private boolean isFrameStepping() {
        return frameStepInfo != null;
    }

    private boolean isEmpty(BufferInfo info) {
        // A buffer with every field zero carries no frame. It is treated as empty and logged.
        if (info.size == 0 && info.offset == 0 && info.flags == 0 && info.presentationTimeUs == 0) {
            AxisLog.w(TAG, "Bad bufferInfo=" + info);
            return true;
        }
        return false;
    }

    private boolean synchronizeDisplayRate(final BufferInfo bufferInfo) {
        // Any frame is valid when frame stepping
        if (frameStepInfo != null) {
            return true;
        }

        // Frames before the requested start time are decoded but never shown. Once the target is
        // reached, the check is not made again.
        if (!targetTimeReached) {
            if (bufferInfo.presentationTimeUs < targetTimeMicros) {
                AxisLog.d(TAG, "Target time not reached. " + bufferInfo.presentationTimeUs + ":" + targetTimeMicros);
                return false;
            }
            AxisLog.d(TAG, "Target time reached. " + bufferInfo.presentationTimeUs + ":" + targetTimeMicros);
            targetTimeReached = true;
        }

        // Here we sleep until the timestamp of the frame we're about to display is
        // displayed on the screen.
        final long displayDelay = calculateDisplayDelayInMillis(bufferInfo);
        if (displayDelay > 0) {
            // A wait longer than the render timeout is reported as a render timeout, and the frame
            // is not rendered.
            if (displayDelay > renderTimeoutMillis) {
                setRenderTimedOutError();
                return false;
            }
            AxisLog.v(TAG, "Sleeping " + displayDelay + " ms");
            // This is a timed wait on synchronizeFrameLock instead of a sleep, so a notify on that
            // lock can end it early.
            synchronized (synchronizeFrameLock) {
                try {
                    synchronizeFrameLock.wait(displayDelay);
                } catch (InterruptedException e) {
                    // Just jump out of this loop and get next frame.
                    return false;
                }
            }
        }

        // We might have been paused after the sleep
        if (!isFrameStepping() && !sleepIfPaused()) {
            return false;
        }

        return true;
    }

    /**
     * Below 30 fps after speed scaling, or at about normal speed, every frame is rendered.
     */
    private boolean shouldRenderFrame() {
        // A framerate under 30 fps does not allow any frame dropping, so lets just render what we receive.
        // Also skip if playback speed is very near normal.
        if (playbackSpeedAdjustedFrameRate < MAX_FRAME_RATE_AT_FRAME_DROPPING || playbackSpeed <= 1.001f) {
            return true;
        }
        synchronized (frameIndexRenderMask) {
            // frameCount counts every dequeued output buffer, rendered or not, so the modulo walks
            // the mask window in decode order. Both this lookup and the rebuild hold the mask's
            // lock, so a lookup never sees a half-built mask.
            final int currentFrameMod = frameCount % Math.round(playbackSpeedAdjustedFrameRate);
            return frameIndexRenderMask.contains(currentFrameMod);
        }
    }

    private long calculateDisplayDelayInMillis(final BufferInfo bufferInfo) {
        // Synchronize display rate in this thread so that we don't have to queue up
        // frames. We just wait until timestamp has passed in the decoded frame, then
        // render it.
        final long presentationTimeMillis = bufferInfo.presentationTimeUs / 1000;

        // We re-sync on first frame and when playback speed changed
        if (isFirstFrame || playbackSpeedChanged) {
            isFirstFrame = false;
            playbackSpeedChanged = false;
            return resetBaseTimes(presentationTimeMillis);
        }

        // Wall time since the last render is longer than the timestamp advance, so playback has
        // fallen behind. It is re-anchored here instead of rushing frames out. With fast forward
        // enabled, late frames get a negative delay and render at once until playback catches up.
        if (!useFastForwardWhenBehind && (bufferInfo.presentationTimeUs > 0)) {
            // Frame was expected to display at this time.
            long presentationTimeAdvanceSinceLastFrame =
                    presentationTimeMillis - lastFrameExpectedPresentationTimeMillis;
            // So we have waited at least this long.
            long timeToRenderFrameDiff = System.currentTimeMillis() - lastFrameRenderedTimeMillis;
            if (timeToRenderFrameDiff > presentationTimeAdvanceSinceLastFrame) {
                AxisLog.v(TAG, "Render re-sync adjusted. Was off with: " +
                        (timeToRenderFrameDiff - presentationTimeAdvanceSinceLastFrame) + " ms.");
                return resetBaseTimes(presentationTimeMillis);
            }
        }

        // Playback speed scales stream time. At speed 2 a 1000 ms timestamp gap is shown over 500
        // ms of wall time. The result is how long to wait, and it is negative when the frame is
        // already late.
        final long streamTimestampMillis = (long) (presentationTimeMillis / playbackSpeed);
        final long nto = baseTimeMillis + (streamTimestampMillis - baseTimestampMillis);
        final long ntoDelta = nto - System.currentTimeMillis();
        return ntoDelta;
    }

    /**
     * Anchors stream time to the current wall time and returns 0, so the anchoring frame is shown
     * without waiting.
     */
    private long resetBaseTimes(final long presentationTimeMillis) {
        baseTimestampMillis = (long) (presentationTimeMillis / playbackSpeed);
        baseTimeMillis = System.currentTimeMillis();
        return 0;
    }

    /**
     * True only when every bit of flag is set.
     */
    private boolean isFlagSet(int flags, int flag) {
        return (flags & flag) == flag;
    }

    private TimeoutTask createTimeoutTask(final int watchDogTimeout) {
        AxisLog.d(TAG, "Creating Render timeout task with timeout:" + watchDogTimeout);
        return new TimeoutTask("RenderingTimeoutTask - " + threadClient, new Runnable() {

            @Override
            public void run() {
                setRenderTimedOutError();
            }
        }, watchDogTimeout);
    }

    /**
     * With audio present the timeout is doubled, for example from 5000 ms to 10000 ms.
     */
    private int calculateRenderTimeout(final int watchdogTimeoutInMillis, final boolean hasAudio) {
        if (hasAudio) {
            AxisLog.d(TAG, "Render timeout extended because of audio stream!");
            return 2 * watchdogTimeoutInMillis;
        }
        return watchdogTimeoutInMillis;
    }

    private void setRenderTimedOutError() {
        videoController.error(VideoController.Error.RENDER_TIMEOUT);
        AxisLog.e(TAG, "Render thread received no valid frames.");
    }

    /**
     * Builds a mask of up to 30 frame indices spread across one window of round(frameRate *
     * playbackSpeed) frames. For example, 15 fps at speed 4 gives a rate of 60 and a step of 2, so
     * the mask is {0, 2, ..., 58}: every other frame is shown, about 30 per second.
     */
    private void calculateFrameRateAdjustments() {
        playbackSpeedAdjustedFrameRate = frameRate * playbackSpeed;
        synchronized (frameIndexRenderMask) {
            frameIndexRenderMask.clear();
            final float divide = playbackSpeedAdjustedFrameRate / MAX_FRAME_RATE_AT_FRAME_DROPPING;
            for (int i = 0; i < MAX_FRAME_RATE_AT_FRAME_DROPPING; i++) {
                frameIndexRenderMask.add(Math.round(i * divide));
            }
            AxisLog.d(TAG, "Render mask re-populated for frame rate: " + frameRate +
                    ", playback speed: " + playbackSpeed +
                    ", speed adjusted frame rate: " + playbackSpeedAdjustedFrameRate +
                    ", max frame rate at frame dropping: " + MAX_FRAME_RATE_AT_FRAME_DROPPING +
                    ". Result: " + frameIndexRenderMask);
        }
    }

    /**
     * Called after every released frame, so step mode ends after one released frame.
     */
    private void clearFrameStepInfo() {
        if (frameStepInfo != null) {
            frameStepInfo = null;
        }
    }
}
