package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegClient;
import com.dortedex.lib.streaming.ui.SurfaceProvider;

/**
 * Handles stream switching possibilities using multiple seamless streams.
 */
public class StreamingManager {

    /** Progress notifications following a stream request. **/
    public interface StreamingManagerListener {

        /** Video controller have been updated. **/
        void videoControllerUpdated(VideoController videoController);

        /** There is a transition starting, no playback have to be assumed. **/
        void transitionStart(StreamRequest request);

        /**
         * Sent when a seamless transition started with transitionStart ends, carrying the error
         * reported for the new stream.
         */
        void transitionEnd(StreamRequest request, VideoController.Error aError);
    }

    /** Used for requesting surface providers for the streaming sessions. **/
    private final SurfaceProvider surfaceProvider;
    /**
     * Called without a null check, so it must not be null.
     */
    private final StreamingManagerListener streamingManagerListener;

    /** The currently used stream. **/
    private StreamStarter foregroundStream;
    /** Used for setting up a stream in parallel when a camera is already playing. **/
    private StreamStarter backgroundStream;
    /** A stream that is enqueued. **/
    private StreamStarter enqueuedStream;

    /** The current speed. **/
    private float playbackSpeed = 1f;
    /** The current audio setting. **/
    private boolean isAudioOn = true;
    /** Frame stepping, if frame stepping will be used. **/
    private boolean isFrameSteppingEnabled = false;

    public StreamingManager(final SurfaceProvider aSurfaceProvider,
            final StreamingManagerListener aStreamingManagerListener) {
        surfaceProvider = aSurfaceProvider;
        streamingManagerListener = aStreamingManagerListener;
    }

    /** Removes all streams related to the manager. **/
    public synchronized void teardownStreams() {
        if (foregroundStream != null) {
            // No completion callback is needed because the reference is dropped right away. The
            // enqueued stream is left untouched.
            foregroundStream.teardown(null);
            foregroundStream = null;
        }
        if (backgroundStream != null) {
            backgroundStream.teardown(null);
            backgroundStream = null;
        }

        // Clears audio sync frame info so the next stream does not inherit timing from the old
        // one.
        AudioSyncHelper.resetFrameInfo();
    }

    /**
     * Resets the buffers of the foreground and background streams and the audio sync frame info.
     * The enqueued stream is not reset.
     */
    public synchronized void resetBuffers() {
        if (foregroundStream != null) {
            foregroundStream.reset();
        }
        if (backgroundStream != null) {
            backgroundStream.reset();
        }

        AudioSyncHelper.resetFrameInfo();
    }

    /** Schedules a stream either in foreground or background. **/
    public synchronized void startStreamAsync(final StreamRequest streamRequest,
            final boolean useSeamlessTransition,
            final boolean initialAudioOff) {
        // A match needs a non-null request id equal to the enqueued one. The preloaded clip is
        // then reused instead of opening a new session.
        if (enqueuedStream != null && streamRequest.getRequestId() != null &&
                streamRequest.getRequestId().equals(enqueuedStream.getStreamRequest().getRequestId())) {
            // The requested clip is already preloaded
            if (foregroundStream == null) {
                AxisLog.d("Preloaded clip found, forward stream");
                // If not in foreground, simply forward the enqueued clip
                forwardStreamToSurface(initialAudioOff);
                return;
            }

            // If it's in foreground, use a silent teardown, and play the enqueued clip in foreground
            foregroundStream.teardownSilently(new Runnable() {
                @Override
                public void run() {
                    // The teardown callback runs later, so the manager lock is taken again before
                    // the streams are swapped.
                    synchronized (StreamingManager.this) {
                        AxisLog.v("Foreground stream was killed. Forwarding the background stream.");
                        forwardStreamToSurface(initialAudioOff);
                    }
                }
            });
            return;
        }

        // A pending background stream is dropped before anything else starts, so at most one
        // background stream exists at a time.
        if (backgroundStream != null) {
            AxisLog.v("Background stream was not null, tearing it down.");
            backgroundStream.teardownSilently(null);
            backgroundStream = null;
        }

        // If already playing and a seamless stream is requested, start a background stream.
        if (foregroundStream != null && foregroundStream.isPlaying() && useSeamlessTransition) {
            AxisLog.v("Starting a seamless background stream.");
            // The listener is told before launch. backgroundStreamListener.done later sends the
            // matching transitionEnd.
            streamingManagerListener.transitionStart(streamRequest);
            launchBackgroundStreamAsync(streamRequest);
        } else {
            // Reached when the transition is not seamless or the foreground is not playing yet.
            if (foregroundStream == null) {
                // Launch directly, no stream has been fully started/fully stopped yet.
                launchForegroundStreamAsync(streamRequest, initialAudioOff);
            } else {
                // Foreground stream is present, tear it down and once it's done,
                // launch the foreground stream.
                foregroundStream.teardown(new Runnable() {
                    @Override
                    public void run() {
                        // Launches only after the old foreground teardown completes, so two
                        // foreground streams never share the surface.
                        launchForegroundStreamAsync(streamRequest, initialAudioOff);
                    }
                });
            }
        }
    }

    /** Sets the audio to on or off. **/
    public synchronized void setAudioOn(final boolean audioOn) {
        isAudioOn = audioOn;
        if (foregroundStream != null) {
            foregroundStream.setAudioOn(audioOn);
        }
    }

    /** Returns true if the audio is on, false otherwise. **/
    public synchronized boolean isAudioOn() {
        // Without a foreground stream, the stored setting is the only state to report.
        return foregroundStream == null ? isAudioOn : foregroundStream.isAudioOn();
    }

    /** Enables or disables frame stepping. **/
    public void setEnableFrameStepping(final boolean enableFrameStep) {
        // Only streams created after this call use the flag, because each StreamStarter receives
        // it at construction.
        isFrameSteppingEnabled = enableFrameStep;
    }

    public synchronized boolean isFrameSteppingEnabled() {
        return isFrameSteppingEnabled;
    }

    /** Sets playback speed. **/
    public synchronized void setPlaybackSpeed(final float speed) {
        boolean isCloseToOne = FFmpegClient.isCloseToBaseSpeed(speed);
        // Speeds close to base snap to exactly 1. Audio plays only at base speed: at 2x it is
        // muted while isAudioOn stays true, so returning to 1x restores it.
        playbackSpeed = isCloseToOne ? 1f : speed;
        if (foregroundStream != null) {
            foregroundStream.setPlaybackSpeed(playbackSpeed);
            foregroundStream.setAudioOn(isCloseToOne && isAudioOn);
        }
        if (enqueuedStream != null) {
            // The enqueued stream gets the same settings, so a forwarded clip starts at the
            // current speed.
            enqueuedStream.setPlaybackSpeed(playbackSpeed);
            enqueuedStream.setAudioOn(isCloseToOne && isAudioOn);
        }
    }

    /** Pauses the stream. **/
    public synchronized void pauseStream() {
        if (foregroundStream != null) {
            foregroundStream.pauseStream();
        }
    }

    /** Resumes the stream. **/
    public synchronized void resumeStream() {
        if (foregroundStream != null) {
            // Audio is reapplied from the stored setting and current speed before resuming.
            foregroundStream.setAudioOn(isAudioOn && FFmpegClient.isCloseToBaseSpeed(playbackSpeed));
            foregroundStream.resumeStream();
        }
    }

    /** Do a frame step on the foreground stream. **/
    public synchronized void frameStepWithInfo(final FrameStepInfo frameStepInfo) {
        if (foregroundStream != null) {
            foregroundStream.frameStepWithInfo(frameStepInfo);
        }
    }

    /** Returns the creation time of the foreground stream. **/
    public long getCreationTime() {
        if (foregroundStream == null) {
            // -1 means there is no foreground stream.
            return -1;
        }
        return foregroundStream.getCreationTime();
    }

    /** Returns if there is a clip enqueued. **/
    public boolean hasEnqueuedStream() {
        return enqueuedStream != null;
    }

    /** Clear enqueued stream. **/
    public void clearQueue() {
        enqueuedStream = null;
    }

    /** Starts an enqueued stream. Does not teardown other streams. **/
    public void startEnqueueStreamAsync(final StreamRequest streamRequest) {
        // Replaces any previous enqueued reference without tearing it down. The stream is only
        // started here and is handed to the surface in forwardStreamToSurface.
        enqueuedStream = new StreamStarter(streamRequest, enqueuedStreamListener, false,
                isFrameSteppingEnabled);
        // Audio and speed are set before start() so the stream opens with the current settings.
        enqueuedStream.setAudioOn(isAudioOn && FFmpegClient.isCloseToBaseSpeed(playbackSpeed));
        enqueuedStream.setPlaybackSpeed(playbackSpeed);
        enqueuedStream.start();
    }

    /** Launches and schedules a stream to be put in the foreground. **/
    private synchronized void launchForegroundStreamAsync(
            final StreamRequest streamRequest, final boolean initialAudioOff) {
        // Reset the buffers to avoid showing old frames if the same window we were playing earlier
        // is being requested again.
        resetBuffers();
        foregroundStream = new StreamStarter(streamRequest, foregroundStreamListener, true,
                isFrameSteppingEnabled);
        // initialAudioOff mutes only this launch. isAudioOn is not changed, so a later setAudioOn
        // or resumeStream can turn audio back on.
        foregroundStream.setAudioOn(isAudioOn && FFmpegClient.isCloseToBaseSpeed(playbackSpeed) &&
                !initialAudioOff);
        foregroundStream.setPlaybackSpeed(playbackSpeed);
        // The listener receives the new controller before start() is called.
        streamingManagerListener.videoControllerUpdated(foregroundStream.getVideoController());
        foregroundStream.start();
    }

    /** Launches and schedules a stream to be put in the background. **/
    private synchronized void launchBackgroundStreamAsync(final StreamRequest streamRequest) {
        backgroundStream = new StreamStarter(streamRequest, backgroundStreamListener, true,
                isFrameSteppingEnabled);
        backgroundStream.setAudioOn(isAudioOn && FFmpegClient.isCloseToBaseSpeed(playbackSpeed));
        backgroundStream.setPlaybackSpeed(playbackSpeed);
        backgroundStream.start();
    }

    /** Forwards the preloaded stream. Does not teardown other streams. **/
    private void forwardStreamToSurface(final boolean initialAudioOff) {
        foregroundStream = enqueuedStream;
        // The forwarded stream is marked current before it is accepted on the surface.
        foregroundStream.setAudioOn(isAudioOn && FFmpegClient.isCloseToBaseSpeed(playbackSpeed) &&
                !initialAudioOff);
        foregroundStream.acceptStream();
        streamingManagerListener.videoControllerUpdated(foregroundStream.getVideoController());
        // Reset frame info when playing a new stream, to prevent jittering
        AudioSyncHelper.resetFrameInfo();

        // Clearing the queue keeps later requests with the same id from matching again. The
        // background reference is dropped without a teardown.
        enqueuedStream = null;
        backgroundStream = null;
    }

    /** Callback listener for setting up a foreground stream **/
    private final StreamStarter.StreamSetupListener foregroundStreamListener =
            new StreamStarter.StreamSetupListener() {

                @Override
                public SurfaceProvider requestingSurfaceProvider() {
                    return surfaceProvider;
                }

                @Override
                public void streamOpened(final boolean success,
                        final FFmpegClient fFmpegClient,
                        final VideoController videoController,
                        final StreamRequest aStreamRequest,
                        final StreamStarter.StreamSetupAck streamSetupAck) {
                    // A foreground stream is accepted as soon as it opens. A background stream
                    // instead waits for the old foreground to stop.
                    if (success) {
                        streamSetupAck.acceptStream();
                    } else {
                        streamSetupAck.denyStream();
                    }
                }

                // No action is taken when a foreground stream finishes.
                @Override
                public void done(final StreamRequest aStreamRequest, final VideoController.Error aError) {

                }
            };

    /** Callback listener for setting up a background stream **/
    private final StreamStarter.StreamSetupListener backgroundStreamListener =
            new StreamStarter.StreamSetupListener() {

                @Override
                public SurfaceProvider requestingSurfaceProvider() {
                    return surfaceProvider;
                }

                @Override
                public synchronized void streamOpened(final boolean success,
                        final FFmpegClient fFmpegClient,
                        final VideoController videoController,
                        final StreamRequest aStreamRequest,
                        final StreamStarter.StreamSetupAck streamSetupAck) {
                    // We don't want to start a new possible stream if we have killed the foreground
                    // stream. This happens when a new seek is requested before the seek is done.
                    if (foregroundStream == null || !success) {
                        AxisLog.e("Illegal state or seamless stream failed to open.");
                        streamSetupAck.denyStream();
                        // Cleared so the next startStreamAsync does not try to tear down a denied
                        // stream.
                        backgroundStream = null;
                        return;
                    }

                    // Once background stream session is successful, stop the foreground stream.
                    foregroundStream.teardownSilently(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (StreamingManager.this) {
                                // Set the background stream as foreground stream.
                                AxisLog.v("Foreground stream was killed. Forwarding the "
                                                                  + "background stream.");
                                // Reset frame info when playing a new stream, to prevent jittering
                                AudioSyncHelper.resetFrameInfo();
                                // The swap happens only after the old foreground has stopped, so
                                // only one stream renders at a time. acceptStream follows the
                                // swap.
                                foregroundStream = backgroundStream;
                                backgroundStream = null;
                                // Open the stream.
                                streamSetupAck.acceptStream();
                            }
                        }
                    });
                }

                @Override
                public void done(final StreamRequest aStreamRequest, final VideoController.Error aError) {
                    // The controller comes from the finished request, so the UI follows the stream
                    // that completed the transition.
                    streamingManagerListener.videoControllerUpdated(aStreamRequest.getVideoController());
                    streamingManagerListener.transitionEnd(aStreamRequest, aError);
                }
            };

    /**
     * Callback listener for enqueued stream. When the stream times out it is restarted
     * as an enqueued stream; when it is closed it is launched in foreground.
     */
    private final StreamStarter.StreamSetupListener enqueuedStreamListener =
            new StreamStarter.StreamSetupListener() {
                @Override
                public SurfaceProvider requestingSurfaceProvider() {
                    return surfaceProvider;
                }

                // Enqueued streams are neither accepted nor denied here. forwardStreamToSurface
                // accepts them when requested.
                @Override
                public void streamOpened(final boolean success, final FFmpegClient fFmpegClient,
                        final VideoController videoController, final StreamRequest aStreamRequest,
                        final StreamStarter.StreamSetupAck streamSetupAck) {
                }

                @Override
                public void done(final StreamRequest aStreamRequest, final VideoController.Error aError) {
                    AxisLog.d("Forwarded stream done " +
                            StreamingHelper.hideCredentials(String.valueOf(aStreamRequest.getRequestId())) + aError);
                    // A timed-out stream is restarted only if it is still the enqueued request, so
                    // a cleared or replaced queue is not revived.
                    if (aError == VideoController.Error.OPENING_STREAM_TIMEOUT
                            && enqueuedStream != null
                            && aStreamRequest.getRequestId() != null
                            && aStreamRequest.getRequestId()
                                   .equals(enqueuedStream.getStreamRequest().getRequestId())) {
                        // enqueued stream has been timed-out, reset
                        AxisLog.d("Enqueued stream has timed-out, reset.");
                        startEnqueueStreamAsync(aStreamRequest);
                    }
                    // A closed enqueued stream is launched in the foreground with audio allowed,
                    // whether or not it is still queued, once the stream forwarded in its place
                    // has been torn down.
                    if (aError == VideoController.Error.STREAM_CLOSED) {
                        AxisLog.d("Enqueued stream is closed, launch stream in foreground");
                        foregroundStream.teardownSilently(new Runnable() {
                            @Override
                            public void run() {
                                launchForegroundStreamAsync(aStreamRequest, false);
                            }
                        });
                    }
                }
            };
}
