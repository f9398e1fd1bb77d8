/*
 * Wraps a StreamingManager and whichever VideoController it currently supplies, and turns the
 * controller's states, errors, warnings and timestamps into player-level state plus callbacks to
 * registered listeners. Start and stop requests go through a single-worker command queue, and each
 * new request discards commands that have not run yet, so only the latest request is carried out.
 * A stop command blocks its worker thread until the player state reaches STOPPED, and it is woken
 * by state-change notifications. Player fields are guarded by the instance monitor. A new
 * controller arrives through streamingManagerListener, which registers this player's listeners on
 * it and then syncs the player state from it.
 */
package com.dortedex.lib.streaming.player;

import android.view.TextureView;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.data.FrameStepInfoType;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.OnTimeChangedListener;
import com.dortedex.lib.streaming.internal.StreamingManager;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.lib.streaming.ui.SurfaceProvider;
import com.dortedex.lib.streaming.ui.TextureViewSurfaceProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoPlayer {
    /**
     * With a core size of 0, a maximum of 1 and an unbounded queue, the executor creates one
     * worker only when none exists, so queued commands run one at a time in submission order.
     */
    private static final int MINIMUM_POOL_SIZE = 0;
    private static final int MAXIMUM_POOL_SIZE = 1;
    /**
     * A keep-alive of zero lets the single worker thread end as soon as the queue is empty.
     */
    private static final long KEEP_ALIVE_TIME = 0L;

    private VideoPlayerState state = VideoPlayerState.STOPPED;
    /**
     * Only reported by getStreamStopReason while the state is STOPPING or STOPPED; in every other
     * state it answers NOT_STOPPED.
     */
    private StreamStopReason streamStopReason = StreamStopReason.NOT_STARTED;
    private VideoPlayerError error = null;
    /**
     * Updated from controller time callbacks and added to eventStartTimestampMillis in
     * getCurrentTimestampMillis.
     */
    private long presentationTimestampMicros;
    /**
     * Set from the request when a start command runs, then replaced by the manager's creation time
     * once the controller reports PLAYING, if that time is above -1.
     */
    private long eventStartTimestampMillis;
    /**
     * While true, errors are not passed to listeners, and the first PLAYING-with-rendering update
     * pauses the stream once and clears it. resumeStream also clears it.
     */
    private boolean pauseAfterFirstFrameRendered;

    private VideoController videoController;
    /**
     * Makes clearing the pending commands and submitting the new ones one step, so commands from
     * two concurrent enqueue calls cannot interleave.
     */
    private final Object runnableQueueLock = new Object();
    private final ThreadPoolExecutor commandQueue = new ThreadPoolExecutor(MINIMUM_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    private RequestStreamListener requestStreamListener;
    private final List<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<WarningListener> warningListeners = new CopyOnWriteArrayList<>();
    private final List<TimeChangedListener> timeChangedListeners = new CopyOnWriteArrayList<>();
    private final List<StateChangedListener> stateChangedListeners = new CopyOnWriteArrayList<>();
    private final List<TransitionListener> transitionListeners = new CopyOnWriteArrayList<>();

    private final OnStateChangedListener videoControllerStateListener = new OnStateChangedListener() {
        @Override
        public void onStateChanged(VideoState videoControllerState) {
            // Reads the rendering flag from the current controller field, which a later
            // videoControllerUpdated may have replaced.
            updateStateFromVideoControllerState(videoControllerState,
                    videoController.isRenderingStarted());
        }

        @Override
        public void onError(VideoController.Error error) {
            handleVideoControllerError(error);
        }

        @Override
        public void onWarning(VideoController.Warning warning) {
            handleVideoControllerWarning(warning);
        }

        @Override
        public void onRenderingStarted() {
            handleVideoControllerRenderingStarted();
        }

        @Override
        public void onNeedStreamForBackwardStep(long timestampDiff) {
            if (requestStreamListener != null) {
                // The difference is subtracted from a millisecond timestamp; for example, 10,000
                // minus 40 asks for a stream starting at 9,960.
                long timestampMillis = getCurrentTimestampMillis() - timestampDiff;

                requestStreamListener.onFrameStepBackwardsStreamRequested(timestampMillis);
            }
        }
    };

    private final StreamingManager.StreamingManagerListener streamingManagerListener =
            new StreamingManager.StreamingManagerListener() {
        @Override
        public synchronized void videoControllerUpdated(VideoController videoController) {
            VideoPlayer.this.videoController = videoController;
            setupVideoControllerListeners();
        }

        @Override
        public void transitionStart(StreamRequest streamRequest) {
            notifyStreamTransitionStart(streamRequest);
        }

        @Override
        public void transitionEnd(StreamRequest streamRequest, VideoController.Error error) {
            notifyStreamTransitionEnd(streamRequest, error);
        }
    };

    private final OnTimeChangedListener videoControllerTimeListener = new OnTimeChangedListener() {
        @Override
        public void onTimeChanged(long presentationTimestampMicros) {
            handleVideoControllerTimeChanged(presentationTimestampMicros);
        }
    };

    private final StreamingManager streamingManager;

    public enum StreamStopReason {
        END_REACHED,
        ERROR,
        STOP_CALLED,
        NOT_STARTED,
        NOT_STOPPED
    }

    public interface RequestStreamListener {
        void onStreamRequested();

        void onFrameStepBackwardsStreamRequested(long initialTimestampMillis);
    }

    public interface ErrorListener {
        void onError(VideoPlayerError error);
    }

    public interface WarningListener {
        void onWarning(VideoPlayerWarning warning);
    }

    public interface TimeChangedListener {
        void onPresentationTimestampChanged(long presentationTimestampMicros);
    }

    public interface StateChangedListener {
        void onStateChanged(VideoPlayerState state);
    }

    public interface TransitionListener {
        void onStreamTransitionStart(StreamRequest streamRequest);

        void onStreamTransitionEnd(StreamRequest streamRequest, VideoPlayerError error);
    }

    public VideoPlayer(SurfaceProvider surfaceProvider) {
        this.streamingManager = new StreamingManager(surfaceProvider, streamingManagerListener);
    }

    public VideoPlayer(TextureView textureView) {
        this(new TextureViewSurfaceProvider(textureView));
    }

    public void startStreamAsync(StreamRequest request) {
        // Stopping first means the start command always runs against a stopped player, because the
        // stop command waits until STOPPED before returning. enqueue also drops any commands still
        // pending.
        enqueue(new StopStreamRunnable(),
                new StartStreamRunnable(request, false, request.pauseAfterFirstFrameRendered()));
    }

    public void startSeamlessStreamAsync(StreamRequest request) {
        // A seamless start is queued without a stop, so the current stream is not torn down first.
        // In every other state this becomes an ordinary stop-then-start.
        if (this.state == VideoPlayerState.PLAYING) {
            enqueue(new StartStreamRunnable(request, true, request.pauseAfterFirstFrameRendered()));
        } else {
            startStreamAsync(request);
        }
    }

    public void enqueueStreamRequest(StreamRequest streamRequest) {
        AxisLog.v("Enqueued stream " + StreamingHelper.hideCredentials(String.valueOf(streamRequest.getRequestId
                ())));

        // Bypasses the command queue and pending-command clearing; the request goes straight to
        // the manager's own queue.
        streamingManager.startEnqueueStreamAsync(streamRequest);
    }

    public void stopStreamAsync() {
        enqueue(new StopStreamRunnable());
        // Set on the caller's thread at once, while the stop itself runs later on the worker. A
        // STARTING update from the controller resets it to NOT_STOPPED.
        streamStopReason = StreamStopReason.STOP_CALLED;
    }

    public void nextFrame() {
        if (!streamingManager.isFrameSteppingEnabled()) {
            AxisLog.w("Frame stepping is not enabled because setEnableFrameStepping is not set. " +
                    "Ignore call to nextFrame.");
            return;
        }
        // If the player is neither playing nor paused, pauseStream queues a stop rather than a
        // pause.
        pauseStream();
        streamingManager.frameStepWithInfo(new FrameStepInfo(FrameStepInfoType.Forward));
    }

    public void previousFrame() {
        if (!streamingManager.isFrameSteppingEnabled()) {
            AxisLog.w("Frame stepping is not enabled because setEnableFrameStepping is not set. " +
                    "Ignore call to previousFrame.");
            return;
        }
        pauseStream();
        streamingManager.frameStepWithInfo(new FrameStepInfo(FrameStepInfoType.Backward));
    }

    public synchronized VideoPlayerState getState() {
        return state;
    }

    public synchronized StreamStopReason getStreamStopReason() {
        // getState is reentrant on the same monitor, so this check does not deadlock.
        if (getState() == VideoPlayerState.STOPPING || getState() == VideoPlayerState.STOPPED) {
            return streamStopReason;
        }
        return StreamStopReason.NOT_STOPPED;
    }

    public synchronized VideoPlayerError getError() {
        return error;
    }

    public synchronized long getPresentationTimestampMicros() {
        return presentationTimestampMicros;
    }

    public synchronized long getElapsedTimeInMillis() {
        if (videoController == null) {
            return 0;
        }
        // Integer division truncates: a play offset of 1,999 µs reports 1 ms.
        return videoController.getPlayOffsetInMicros() / 1000;
    }

    public synchronized long getCurrentTimestampMillis() {
        // With an event start of 5,000 ms and a presentation timestamp of 2,500,000 µs, the result
        // is 7,500 ms. A start of zero or below falls back to the wall clock.
        if (this.eventStartTimestampMillis > 0) {
            return this.eventStartTimestampMillis + this.presentationTimestampMicros / 1000;
        }
        return System.currentTimeMillis();
    }

    public synchronized void setAudioOn(boolean on) {
        streamingManager.setAudioOn(on);
    }

    public synchronized boolean isAudioOn() {
        return streamingManager.isAudioOn();
    }

    public synchronized void setEnableFrameStepping(boolean enableFrameStep) {
        streamingManager.setEnableFrameStepping(enableFrameStep);
    }

    public synchronized void setPlaybackSpeed(float playbackSpeed) {
        if (playbackSpeed <= 0.0f) {
            throw new IllegalArgumentException("Input speed must be > 0");
        }
        streamingManager.setPlaybackSpeed(playbackSpeed);
    }

    public synchronized void pauseStream() {
        // Already paused does nothing; playing pauses through the manager; any other state queues
        // a full stop.
        if (state == VideoPlayerState.PAUSED) {
            return;
        }
        if (state == VideoPlayerState.PLAYING) {
            streamingManager.pauseStream();
        } else {
            stopStreamAsync();
        }
    }

    public synchronized void resumeStream() {
        // Cleared first so that a pending sneak-start pause cannot fire after the resume and
        // errors are reported again.
        pauseAfterFirstFrameRendered = false;
        if (state == VideoPlayerState.PAUSED) {
            streamingManager.resumeStream();
        } else {
            AxisLog.d("No stream to resume, requesting a new one");
            // When there is no paused stream, the decision to start one is left to the registered
            // RequestStreamListener; without one, the call does nothing.
            if (requestStreamListener != null) {
                requestStreamListener.onStreamRequested();
            }
        }
    }

    @Deprecated
    public synchronized void sneakStartStream(StreamRequest request) {
        AxisLog.d("Sneak start requested");
        // The third argument makes the start command pause after the first frame is rendered.
        enqueue(new StopStreamRunnable(), new StartStreamRunnable(request, false, true));
    }

    public void addStateChangedListener(StateChangedListener listener) {
        stateChangedListeners.add(listener);
    }

    public void removeStateChangedListener(StateChangedListener listener) {
        stateChangedListeners.remove(listener);
    }

    public void addTransitionListener(TransitionListener listener) {
        transitionListeners.add(listener);
    }

    public void removeTransitionListener(TransitionListener listener) {
        transitionListeners.remove(listener);
    }

    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeErrorListener(ErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addWarningListener(WarningListener listener) {
        warningListeners.add(listener);
    }

    public void removeWarningListener(WarningListener listener) {
        warningListeners.remove(listener);
    }

    public void addTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.add(listener);
    }

    public void removeTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.remove(listener);
    }

    public void setRequestStreamListener(RequestStreamListener listener) {
        requestStreamListener = listener;
    }

    public void removeRequestStreamListener() {
        requestStreamListener = null;
    }

    public boolean hasEnqueuedStream() {
        return streamingManager.hasEnqueuedStream();
    }

    public void clearQueue() {
        streamingManager.clearQueue();
    }

    private synchronized void setState(VideoPlayerState state) {
        // Listeners are only told about real changes. They run while the player monitor is held,
        // which is what lets StopStreamRunnable call notify from its callback.
        if (this.state == state) {
            return;
        }
        AxisLog.d("Changing player state " + this.state + " -> " + state);
        this.state = state;
        for (StateChangedListener listener : stateChangedListeners) {
            listener.onStateChanged(state);
        }
    }

    private synchronized void notifyError(VideoPlayerError error) {
        // Errors are dropped while paused or while a sneak-start pause is pending, so listeners do
        // not hear errors from a stream held on its first frame.
        if (!pauseAfterFirstFrameRendered && state != VideoPlayerState.PAUSED) {
            AxisLog.e("Error on video player: " + error);
            for (ErrorListener listener : errorListeners) {
                listener.onError(error);
            }
        } else {
            AxisLog.d("Ignoring error due to paused state");
        }
    }

    private synchronized void notifyWarning(VideoPlayerWarning warning) {
        for (WarningListener listener : warningListeners) {
            listener.onWarning(warning);
        }
    }

    private synchronized void notifyTimeChanged(long presentationTimestampMicros) {
        for (TimeChangedListener listener : timeChangedListeners) {
            listener.onPresentationTimestampChanged(presentationTimestampMicros);
        }
    }

    private synchronized void notifyStreamTransitionStart(StreamRequest streamRequest) {
        for (TransitionListener listener : transitionListeners) {
            listener.onStreamTransitionStart(streamRequest);
        }
    }

    private synchronized void notifyStreamTransitionEnd(
            StreamRequest streamRequest, VideoController.Error error) {
        VideoPlayerError playerError = null;

        // A null controller error is passed on to transition listeners as a null player error.
        if (error != null) {
            playerError = transformError(error);
        }

        for (TransitionListener listener : transitionListeners) {
            listener.onStreamTransitionEnd(streamRequest, playerError);
        }
    }

    private synchronized void setupVideoControllerListeners() {
        // Listens to the new controller before syncing the player state with it, so a state
        // reached before or during registration is not lost.
        videoController.addOnStateChangedListener(videoControllerStateListener);
        videoController.addOnTimeChangedListener(videoControllerTimeListener);
        updateStateFromVideoControllerState(videoController.getState(),
                videoController.isRenderingStarted());
    }

    /**
     * The timestamp is stored before listeners run, so a listener calling
     * getPresentationTimestampMicros sees the new value.
     */
    private synchronized void handleVideoControllerTimeChanged(long presentationTimestampMicros) {
        this.presentationTimestampMicros = presentationTimestampMicros;
        notifyTimeChanged(presentationTimestampMicros);
    }

    private synchronized void handleVideoControllerRenderingStarted() {
        AxisLog.v("Rendering has started");
        updateStateFromVideoControllerState(videoController.getState(),
                videoController.isRenderingStarted());
    }

    private synchronized void updateStateFromVideoControllerState(
            VideoState videoControllerState, boolean renderingStarted) {
        AxisLog.v("Controller state is " + videoControllerState + ", rendering has " +
                (renderingStarted ? "" : "not ") + "started");

        // Maps controller states onto player states; the player may stay STARTING while the
        // controller is PLAYING.
        switch (videoControllerState) {
            case STARTING:
                // A starting stream clears the error and stop reason left by the previous one.
                error = null;
                streamStopReason = StreamStopReason.NOT_STOPPED;
                setState(VideoPlayerState.STARTING);
                break;
            case PLAYING:
                // A creation time above -1 overrides the event start time taken from the request.
                long creationTime = streamingManager.getCreationTime();
                if (creationTime > -1) {
                    eventStartTimestampMillis = creationTime;
                }
                // The controller can be PLAYING before any frame is shown; until rendering starts
                // the player stays STARTING, and onRenderingStarted re-runs this mapping.
                if (renderingStarted) {
                    setState(VideoPlayerState.PLAYING);
                    // The state has just become PLAYING, so pauseStream goes to the manager's
                    // pause instead of queueing a stop; clearing the flag afterwards makes this
                    // happen once per start.
                    if (pauseAfterFirstFrameRendered) {
                        pauseStream();
                        pauseAfterFirstFrameRendered = false;
                    }
                } else {
                    setState(VideoPlayerState.STARTING);
                }
                break;
            case PAUSED:
                setState(VideoPlayerState.PAUSED);
                break;
            case DONE:
                // End of stream maps to STOPPING with END_REACHED; STOPPED follows when the
                // controller itself reports it.
                streamStopReason = StreamStopReason.END_REACHED;
                setState(VideoPlayerState.STOPPING);
                break;
            case STOPPING:
                setState(VideoPlayerState.STOPPING);
                break;
            case STOPPED:
                setState(VideoPlayerState.STOPPED);
                break;
        }
    }

    private synchronized VideoPlayerError transformError(VideoController.Error videoControllerError) {
        VideoPlayerError playerError = null;

        // Controller errors not listed here map to null, which is then stored and passed to
        // listeners.
        switch (videoControllerError) {
            case OPENING_STREAM:
                // fallthrough
            case CONFIGURING_MEDIA_CODEC:
                playerError = VideoPlayerError.UNSUPPORTED_MEDIA;
                break;
            case OPENING_STREAM_TIMEOUT:
                playerError = VideoPlayerError.STREAM_SETUP_TIMEOUT;
                break;
            case RENDER_TIMEOUT:
                playerError = VideoPlayerError.RENDER_TIMEOUT;
                break;
            case STREAM_CLOSED:
                // fallthrough
            case OPENING_FFMPEG_STREAM:
                playerError = VideoPlayerError.FFMPEG_STREAM_OPEN;
                break;
            case READING_STREAM:
                playerError = VideoPlayerError.STREAM_READ;
                break;
            default:
                AxisLog.e("Unexpected error received from video controller: " +
                        videoControllerError);
                break;
        }

        return playerError;
    }

    private synchronized void handleVideoControllerError(VideoController.Error videoControllerError) {
        AxisLog.v("Video controller error: " + videoControllerError);
        // The error is stored even when notifyError suppresses the callback, so getError still
        // reports it.
        this.error = transformError(videoControllerError);
        notifyError(this.error);

        // Only an opening timeout tears streams down and stops the controller here; other errors
        // are only reported.
        if (videoControllerError == VideoController.Error.OPENING_STREAM_TIMEOUT) {
            streamingManager.teardownStreams();
            videoController.stop();
        }
    }

    private synchronized void handleVideoControllerWarning(VideoController.Warning videoControllerWarning) {
        AxisLog.v("Video controller warning: " + videoControllerWarning);

        VideoPlayerWarning playerWarning = null;
        // Any warning other than FIRST_I_FRAME_LOST reaches listeners as null.
        if (videoControllerWarning == VideoController.Warning.FIRST_I_FRAME_LOST) {
            playerWarning = VideoPlayerWarning.FIRST_I_FRAME_LOST;
        }
        notifyWarning(playerWarning);
    }

    private void enqueue(Runnable... commands) {
        synchronized (runnableQueueLock) {
            // Only waiting commands are removed; one already running on the worker finishes. For
            // example, if stop and start are queued and a new start arrives while the first stop
            // runs, the old start is discarded and the new stop and start follow.
            commandQueue.getQueue().clear();
            for (Runnable command : commands) {
                AxisLog.v("Placing player command on queue: " + command);
                commandQueue.execute(command);
            }
        }
    }

    private class StartStreamRunnable implements Runnable {
        private final StreamRequest request;
        private boolean seamless;
        private boolean sneakStart;

        private StartStreamRunnable(StreamRequest request, boolean seamless, boolean sneakStart) {
            this.request = request;
            this.seamless = seamless;
            this.sneakStart = sneakStart;
        }

        @Override
        public void run() {
            synchronized (VideoPlayer.this) {
                AxisLog.d("Starting stream.");

                // Writes the player-wide flag that the PLAYING mapping and notifyError read.
                pauseAfterFirstFrameRendered = sneakStart;
                // Provides the base for getCurrentTimestampMillis until a PLAYING update replaces
                // it with the creation time.
                eventStartTimestampMillis = request.getEventStartTimeInMillis();
                streamingManager.startStreamAsync(request, seamless, sneakStart);
            }
        }

        @Override
        public String toString() {
            return "StartStreamRunnable{" +
                    "request=" + request +
                    ", seamless=" + seamless +
                    '}';
        }
    }

    private class StopStreamRunnable implements Runnable, StateChangedListener {
        @Override
        public void run() {
            synchronized (VideoPlayer.this) {
                AxisLog.d("Stopping stream.");

                // Nothing to tear down and no STOPPED change would come, so waiting here would
                // never end.
                if (getState() == VideoPlayerState.STOPPED) {
                    AxisLog.v("Player already stopped, done");
                    return;
                }

                // Registered before teardown so that state changes caused by stopping wake the
                // wait loop below.
                addStateChangedListener(this);
                try {
                    // Buffers are reset even when no controller exists yet.
                    streamingManager.resetBuffers();
                    if (videoController != null) {
                        // Stops only a controller that is active; otherwise the loop waits for
                        // STOPPED to arrive on its own.
                        if (videoController.isStarting() ||
                                videoController.isPlaying() ||
                                videoController.isPaused()) {
                            streamingManager.teardownStreams();
                            videoController.stop();
                        }
                    }

                    // Woken by onStateChanged on every player state change
                    while (getState() != VideoPlayerState.STOPPED) {
                        AxisLog.v("Not stopped yet, waiting");

                        try {
                            // wait releases the player monitor, which lets controller callbacks
                            // run setState and notify. An interrupt is swallowed and the loop
                            // re-checks the state.
                            VideoPlayer.this.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                } finally {
                    // Removed in finally so a failed teardown does not leave this runnable
                    // registered as a listener.
                    removeStateChangedListener(this);
                }

                AxisLog.v("Player stopped");
            }
        }

        @Override
        public void onStateChanged(VideoPlayerState state) {
            // setState already holds the player monitor when listeners run; taking it again is
            // reentrant and needed for notify.
            synchronized (VideoPlayer.this) {
                VideoPlayer.this.notify();
            }
        }

        @Override
        public String toString() {
            return "StopStreamRunnable{}";
        }
    }
}
