/*
 * Drives the setup of one stream from opening to first rendered frame. The constructor builds the
 * VideoController, VideoDecoder and FFmpegClient and registers a setup listener. start launches
 * the FFmpeg client, which calls streamOpened back, and the StreamSetupListener then receives a
 * StreamSetupAck to accept or deny. Accepting binds a SurfaceProvider and starts reading frames.
 * Setup ends through listener.done with no error once rendering starts, or with an error when the
 * controller goes to STOPPING; the active flag, cleared by teardown, blocks start and keeps late
 * callbacks from reaching the listener.
 */
package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegClient;
import com.dortedex.lib.streaming.internal.video.VideoDecoder;
import com.dortedex.lib.streaming.ui.SurfaceProvider;

/**
 * This Entity is supposed to handle the connection procedure and only start reading frames when
 * the StreamStarter was accepted.
 * <BR>
 * If the {@link #teardown(Runnable)} method is called before accepting the StreamStarter, the connection is
 * stopped.
 */
public class StreamStarter implements FFmpegClient.FFmpegClientListener {
    private final StreamRequest streamRequest;
    private final OnStateChangedListener setupStateListener;
    private final VideoDecoder videoDecoder;
    private final FFmpegClient ffmpegClient;
    private final StreamSetupAck streamSetupAck;
    private final VideoController videoController;
    private StreamSetupListener listener;
    /**
     * Set when FFmpeg reports the open, whatever its success value, and cleared when the
     * controller stops during setup; while it is false, acceptStream refuses with STREAM_CLOSED.
     */
    private boolean streamOpened = false;
    /**
     * Cleared for good by teardown; after that, start throws, streamOpened is not forwarded and
     * accepting the ack does nothing.
     */
    private boolean active = true;

    public StreamStarter(StreamRequest streamRequest, StreamSetupListener listener,
            final boolean fastDelivery, final boolean historicDecodedFrames) {
        this.streamSetupAck = new StreamSetupAck() {
            @Override
            public synchronized void acceptStream() {
                // A starter that has already been torn down is not bound to a surface.
                if (active) {
                    AxisLog.d("StreamStarter's stream got accepted. Requesting the surface provider.");
                    final SurfaceProvider surfaceProvider = StreamStarter.this.listener
                            .requestingSurfaceProvider();

                    // A true result means the texture exchange finishes later, so binding waits
                    // for the provider's surface-available callback; otherwise the surface is
                    // bound right away.
                    boolean async = surfaceProvider.exchangeTexture(streamRequest.getDewarpInfo());
                    if (async) {
                        surfaceProvider.setSurfaceAvailableRunnable(new Runnable() {
                            @Override
                            public void run() {
                                bindSurfaceProvider(surfaceProvider);
                            }
                        });
                    } else {
                        bindSurfaceProvider(surfaceProvider);
                    }
                }
            }

            @Override
            public void denyStream() {
                AxisLog.v("StreamStarter got denied. Tearing it down.");
                // Denial takes the same path as an explicit teardown, without an after-stop
                // action.
                teardown(null);
            }
        };
        this.streamRequest = streamRequest;
        this.listener = listener;

        this.videoController = new VideoController();
        // The request and the FFmpeg client are both given this one controller.
        streamRequest.setVideoController(videoController);

        this.videoDecoder = new VideoDecoder(streamRequest.getResolution());
        videoDecoder.setKeepDecodedHistory(historicDecodedFrames);
        this.ffmpegClient = new FFmpegClient(videoController, videoDecoder, streamRequest, this, fastDelivery);

        setupStateListener = new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState state) {
                // Any stop reached during setup is reported as a failure, using the controller's
                // own error if set and OPENING_STREAM otherwise. streamOpened is cleared so that a
                // later acceptStream reports STREAM_CLOSED.
                if (state == VideoState.STOPPING) {
                    VideoController.Error error = videoController.getError();
                    if (error == null) {
                        error = VideoController.Error.OPENING_STREAM;
                    }
                    streamOpened = false;
                    doneWithError(error);
                }
            }

            @Override
            public void onRenderingStarted() {
                // The setup is considered done once rendering has started.
                done();
            }
        };
        videoController.addOnStateChangedListener(setupStateListener);

        // The provider's texture is also exchanged at construction; the result is not used, so
        // there is no asynchronous wait here.
        SurfaceProvider surfaceProvider = listener.requestingSurfaceProvider();
        surfaceProvider.exchangeTexture(streamRequest.getDewarpInfo());
    }

    public void acceptStream() {
        AxisLog.d("Accepting enqueued stream");
        if (streamOpened) {
            // The ack runs first, so the surface is bound (or its binding scheduled) before frames
            // are read.
            streamSetupAck.acceptStream();
            ffmpegClient.startReadingFrames();
        } else {
            doneWithError(VideoController.Error.STREAM_CLOSED);
            AxisLog.d("Stream is not open, unable to accept.");
        }
    }

    public synchronized void start() {
        if (!active) {
            throw new IllegalStateException("You cannot start after having teared down.");
        }
        ffmpegClient.start();
    }

    /**
     * Stops any ongoing connection and releases any used resources.
     * 
     * @param afterStop run once the video controller has stopped, may be null
     */
    public synchronized void teardown(final Runnable afterStop) {
        active = false;
        // If the controller is already stopped, the action runs at once; otherwise a listener runs
        // it on STOPPED. That listener is added before stop is called below, so the transition is
        // observed.
        if (afterStop != null) {
            if (videoController.isStopped()) {
                afterStop.run();
            } else {
                videoController.addOnStateChangedListener(new OnStateChangedListener() {
                    @Override
                    public void onStateChanged(VideoState state) {
                        if (state == VideoState.STOPPED) {
                            afterStop.run();
                        }
                    }
                });
            }
        }
        ffmpegClient.stopStream();
        ffmpegClient.resetBuffers();
        videoController.stop();
    }

    public StreamRequest getStreamRequest() {
        return streamRequest;
    }

    /**
     * Tears down after removing all listeners of the video controller, so none of them is notified.
     * 
     * @param afterStop run once the video controller has stopped, may be null
     */
    public synchronized void teardownSilently(final Runnable afterStop) {
        // Listeners are cleared before teardown, so the setup listener never reports an error, yet
        // an afterStop listener added by teardown afterwards still runs.
        videoController.clearListeners();
        teardown(afterStop);
    }

    @Override
    public synchronized void streamOpened(final FFmpegClient ffmpegClient, final boolean success) {
        // Recorded even when inactive, so the flag reflects that the open completed.
        streamOpened = true;

        if (active) {
            listener.streamOpened(success, ffmpegClient, videoController, streamRequest, streamSetupAck);
        } else {
            AxisLog.d("Stream was opened but StreamStarter is not active anymore.");
        }
    }

    public synchronized void reset() {
        ffmpegClient.resetBuffers();
    }

    public boolean isPlaying() {
        return videoController.isPlaying();
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public synchronized void setPlaybackSpeed(float playbackSpeed) {
        ffmpegClient.setPlaybackSpeed(playbackSpeed);
    }

    public synchronized void pauseStream() {
        ffmpegClient.pauseStream();
        // Both the reading side and the controller are paused; resumeStream resumes them in the
        // same order.
        videoController.pause();
    }

    public synchronized void resumeStream() {
        ffmpegClient.resumeStream();
        videoController.resume();
    }

    public synchronized void frameStepWithInfo(FrameStepInfo frameSteppingInfo) {
        ffmpegClient.frameStepWithInfo(frameSteppingInfo);
    }

    public synchronized void setAudioOn(boolean audioOn) {
        ffmpegClient.setAudioOn(audioOn);
    }

    public boolean isAudioOn() {
        return ffmpegClient.isAudioOn();
    }

    public long getCreationTime() {
        return ffmpegClient.getCreationTime();
    }

    private synchronized void done() {
        AxisLog.d("StreamStarter setup ended successfully.");
        // Removing the setup listener first keeps a later STOPPING from reporting an error result
        // after success.
        videoController.removeOnStateChangedListener(setupStateListener);
        // A null error tells the listener that setup succeeded.
        listener.done(streamRequest, null);
    }

    private synchronized void doneWithError(VideoController.Error error) {
        AxisLog.d("StreamStarter setup ended with error: " + error);
        videoController.removeOnStateChangedListener(setupStateListener);
        listener.done(streamRequest, error);
    }

    private synchronized void enableTestSupport(final SurfaceProvider surfaceProvider) {
        if (!TestDebugSupport.getInstance().isActivated()) {
            return;
        }

        // Each state change and each time change rewrites the view tag from the surface provider,
        // controller and request.
        videoController.addOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState state) {
                TestDebugSupport.getInstance().updateViewTag(surfaceProvider, videoController, streamRequest);
            }
        });

        videoController.addOnTimeChangedListener(new OnTimeChangedListener() {
            @Override
            public void onTimeChanged(long timeInMicros) {
                TestDebugSupport.getInstance().updateViewTag(surfaceProvider, videoController, streamRequest);
            }
        });
    }

    private void bindSurfaceProvider(SurfaceProvider surfaceProvider) {
        // The same provider goes to both the controller and the decoder, so they share one
        // surface.
        videoController.setSurfaceProvider(surfaceProvider);
        videoDecoder.setSurfaceProvider(surfaceProvider);
        enableTestSupport(surfaceProvider);
    }

    /**
     * Handed to the listener with streamOpened; its accept binds a surface while the starter is
     * active, and its deny tears the starter down.
     */
    interface StreamSetupAck {
        void acceptStream();

        void denyStream();
    }

    /**
     * Callbacks from the starter to its owner: the open result with an ack, the final setup
     * result, and the surface provider that is asked for at construction and on accept.
     */
    interface StreamSetupListener {
        void streamOpened(boolean success, FFmpegClient ffmpegClient, VideoController videoController,
                StreamRequest streamRequest, StreamSetupAck streamSetupAck);

        void done(StreamRequest request, VideoController.Error error);

        SurfaceProvider requestingSurfaceProvider();
    }

}
