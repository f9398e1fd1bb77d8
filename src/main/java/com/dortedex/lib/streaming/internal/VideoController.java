/*
 * Coordinates the worker threads of one video stream through a shared state machine and a master
 * clock. Each worker registers as a ThreadClient and acknowledges every new state. setState clears
 * those acknowledgements, so STARTING only becomes PLAYING, and STOPPING only becomes STOPPED,
 * after every registered client has acknowledged again. State, error, warning, rendering and
 * timestamp events are sent to listeners through runOnMain, so listener callbacks run on the
 * Android main thread. The master timestamp is written at once on the calling thread, while the
 * play offset is computed later on the main thread.
 */
package com.dortedex.lib.streaming.internal;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.ui.SurfaceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.dortedex.lib.streaming.internal.VideoState.DONE;
import static com.dortedex.lib.streaming.internal.VideoState.PAUSED;
import static com.dortedex.lib.streaming.internal.VideoState.PLAYING;
import static com.dortedex.lib.streaming.internal.VideoState.STARTING;
import static com.dortedex.lib.streaming.internal.VideoState.STOPPED;
import static com.dortedex.lib.streaming.internal.VideoState.STOPPING;

/**
 * Handles state transitions and controls various other controllers and critical information,
 * such as the current play time. Also provides a nice way to group threads.
 */
public class VideoController {
    private static final String TAG = VideoController.class.getSimpleName();

    /**
     * Only the first Error passed to error() is kept and reported; later ones are only logged.
     */
    public enum Error {
        OPENING_STREAM, CONFIGURING_MEDIA_CODEC, READING_STREAM, RENDER_TIMEOUT,
        OPENING_STREAM_TIMEOUT, OPENING_FFMPEG_STREAM, STREAM_CLOSED
    }

    public enum Warning {
        FIRST_I_FRAME_LOST
    }

    /**
     * Copy-on-write lists let the main-thread loops in the posted runnables iterate while other
     * threads add, remove or clear listeners.
     */
    private final List<OnStateChangedListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<OnTimeChangedListener> timeListeners = new CopyOnWriteArrayList<>();
    //Used to keep track if all threads have updated the state.
    private final Map<ThreadClient, Boolean> acknowlegedState = new HashMap<>();
    //Keeps a list of all the threads.
    private List<ThreadClient> registeredClients = new ArrayList<>();
    //The current state.
    private VideoState videoState = STARTING;
    //True once rendering has started.
    private boolean renderingStarted;
    //Time offset.
    private long startTimeInMicros;
    //The time since start.
    private volatile long playOffsetInMicros;
    //Master clock.
    private volatile long masterTimestampInMicros;
    //True when all the video has been played, false otherwise.
    private boolean done;
    //Keep track of the first timestamp.
    private boolean firstTimestamp = true;
    //Identifier.
    private final String id;
    /**
     * Set once by the first error() call and never reset in this class.
     */
    private Error error;
    private SurfaceProvider surfaceProvider;

    /**
     * The provider may be null; newMediaSize then only logs a warning until setSurfaceProvider is
     * called.
     */
    public VideoController(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        // Keeps the last five digits of the creation time in milliseconds, so controllers created
        // 100,000 ms apart can get the same id.
        id = generateIdThatIsSomewhatUnique();
        AxisLog.d(TAG,"videoController: id=" + getId() + " created.");
    }

    public VideoController() {
        this(null);
    }

    public synchronized void newMediaSize(final int width, final int height) {
        if (surfaceProvider == null) {
            AxisLog.w("Surface provider was null. Set surface provider before updating media size");
            return;
        }

        // The runnable reads the surfaceProvider field when it runs, not when it is posted.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                surfaceProvider.setMediaSize(width, height);
            }
        };
        runOnMain(runnable);
    }

    public enum ThreadClient {
        VIDEO_RENDER_CLIENT, FFMPEG_CLIENT, AUDIO_RENDER_CLIENT, VIDEO_SUBMITTER_CLIENT, AUDIO_SUBMITTER_CLIENT
    }

    /**
     * Records the client's acknowledgement of the current state. Once all registered clients
     * have acknowledged, STARTING moves on to PLAYING and STOPPING to STOPPED.
     */
    public synchronized void acknowledgeNewState(ThreadClient c) {
        AxisLog.d(TAG,"videoController: id=" + getId() + " " + videoState + " acknowledged by " + c);
        // Keyed by the enum, so a second acknowledgement of the same state has no extra effect. An
        // acknowledgement from an unregistered client is stored but never checked.
        acknowlegedState.put(c, true);
        // With no registered clients this check is true at once, so the first acknowledgement of
        // STARTING moves straight to PLAYING.
        if (isStateAcknowledgedByAll()) {
            // In PLAYING, PAUSED, DONE or STOPPED the acknowledgement is only recorded; those
            // states have no follow-up transition here.
            switch (videoState) {
            case STARTING:
                setState(PLAYING);
                break;
            case STOPPING:
                setState(STOPPED);
                break;
            default:
                break;
            }
        }
    }

    public synchronized void register(ThreadClient c) {
        AxisLog.d(TAG,"videoController: id=" + getId() + " Register " + c.name() + ", videoState=" + videoState);
        // The list allows duplicates, but one acknowledgement satisfies both entries because the
        // map is keyed by client.
        registeredClients.add(c);
    }

    public synchronized long getPlayOffsetInMicros() {
        return playOffsetInMicros;
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized VideoState getState() {
        return videoState;
    }

    public synchronized void stop() {
        AxisLog.v(TAG,"STOP called for videoController: id" + getId());
        // From STOPPING, STOPPED or DONE a stop is refused and only logged.
        if (isStarting() || isPlaying() || isPaused()) {
            AxisLog.d(TAG,"videoController: id=" + getId() + " Stop video stream.");
            setState(STOPPING);
        } else {
            AxisLog.w(TAG,"videoController: id=" + getId() + " Invalid state transfer: stop() on " + videoState);
        }
    }

    public synchronized void pause() {
        AxisLog.v(TAG,"PAUSE called for videoController: id" + getId());
        // PAUSED can be entered from STARTING too, skipping the acknowledgement-driven move to
        // PLAYING.
        if (isPlaying() || isStarting()) {
            AxisLog.d(TAG,"videoController: id=" + getId() + " Pause video stream.");
            setState(PAUSED);
        } else {
            AxisLog.w(TAG,"videoController: id=" + getId() + " Invalid state transfer: pause() on " + videoState);
        }
    }

    public synchronized void resume() {
        AxisLog.v(TAG,"RESUME called for videoController: id" + getId());
        // A resume from PAUSED always goes to PLAYING, even if the pause was entered from
        // STARTING.
        if (isPaused()) {
            AxisLog.d(TAG,"videoController: id=" + getId() + " Resume video stream.");
            setState(PLAYING);
        } else if (!isPlaying()) {
            AxisLog.w(TAG,"videoController: id=" + getId() + " Invalid state transfer: resume() on " + videoState);
        }
    }

    public synchronized void error(Error error) {
        AxisLog.d(TAG,"videoController: id" + getId() + " error(" + error + ")");
        AxisLog.logStackTrace();

        // The first error wins, so a cascade of follow-up failures from other threads is not
        // reported again.
        if (this.error != null) {
            return;
        }

        this.error = error;

        // In STOPPING the listeners still get onError, but the stop() call below finds STOPPING
        // invalid and only logs, so the state stays STOPPING.
        if (isStarting() || isPlaying() || isPaused() || isStopping()) {
            // While paused the error is recorded and the stream stopped, but listeners get no
            // onError.
            if (isPaused()) {
                AxisLog.d("Silently stopping due to error while paused");
            } else {
                sendError(error);
            }

            stop();
        } else {
            AxisLog.w(TAG,"videoController: id=" + getId() +
                             "Invalid state transfer: error() on " + videoState);
        }
    }

    /**
     * Not synchronized, so a caller on another thread may briefly see the value from before an
     * error() call.
     */
    public Error getError() {
        return this.error;
    }

    /**
     * Sends a warning message to the client.
     *
     * @param warning An instance of {@link VideoController.Warning}
     */
    public synchronized void sendWarning(final Warning warning) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener onStateChangedListener : stateListeners) {
                    onStateChangedListener.onWarning(warning);
                }
            }
        };
        runOnMain(runnable);
    }

    //Marks the video as played to the end and stops the stream.
    public synchronized void done() {
        // Passing through DONE first lets listeners see DONE and then STOPPING. Each setState
        // posts its own runnable to the main looper, and those runnables run in posting order.
        if (isPlaying()) {
            setState(DONE);
            done = true;
            setState(STOPPING);
        } else {
            AxisLog.w(TAG,"Invalid state transfer: done() on " + videoState);
        }
    }

    public synchronized boolean isPlaying() {
        return getState() == PLAYING;
    }

    public synchronized boolean isStopping() {
        return getState() == STOPPING;
    }

    public synchronized boolean isStopped() {
        return getState() == STOPPED;
    }

    /**
     * The map only ever holds true, so a missing entry is what marks a client that has not
     * acknowledged.
     */
    private synchronized boolean isStateAcknowledgedByAll() {
        for (VideoController.ThreadClient t : registeredClients) {
            if (acknowlegedState.get(t) == null)
                return false;
        }
        return true;
    }

    public synchronized boolean isStarting() {
        return getState() == STARTING;
    }

    public synchronized boolean isPaused() {
        return getState() == PAUSED;
    }

    private synchronized void clearAcknowledge() {
        acknowlegedState.clear();
    }

    private synchronized void sendState(final VideoState state) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener onStateChangedListener : stateListeners) {
                    onStateChangedListener.onStateChanged(state);
                }
            }
        };
        runOnMain(runnable);
    }

    private synchronized void sendError(final Error error) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener onStateChangedListener : stateListeners) {
                    AxisLog.d(TAG,"videoController: id" + getId() + " sending error.");
                    onStateChangedListener.onError(error);
                }
            }
        };
        runOnMain(runnable);
    }

    private synchronized void sendRenderingStarted() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener onStateChangedListener : stateListeners) {
                    onStateChangedListener.onRenderingStarted();
                }
            }
        };
        runOnMain(runnable);
    }

    private synchronized void setState(VideoState state) {
        AxisLog.d(TAG,"videoController: id=" + getId() + " " + "oldVideoState=" + videoState
                         + ", " + "newVideoStart=" + state);
        videoState = state;
        // Clearing here is what forces every client to acknowledge each new state before any
        // automatic transition.
        clearAcknowledge();
        sendState(state); //Listeners are notified on the main thread.
    }

    public synchronized void notifyNewTimestampInMicroseconds(final long timeInMicros) {
        // Written before the main-thread work so audio sync can read the newest clock at once
        // through getMasterTimestampInMicros.
        masterTimestampInMicros = timeInMicros;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The first timestamp becomes the origin and leaves the offset at 0. Example:
                // timestamps of 2,000,000 and then 2,500,000 give playOffsetInMicros 500,000,
                // logged as 0.5 s.
                if (firstTimestamp) {
                    firstTimestamp = false;
                    startTimeInMicros = timeInMicros;
                } else {
                    playOffsetInMicros = timeInMicros - startTimeInMicros;
                }

                AxisLog.v(TAG,"playOffsetInSec=" + playOffsetInMicros / 1000000.0f);

                // Time listeners receive the raw timestamp, not the offset.
                for (OnTimeChangedListener onTimeChangedListener : timeListeners) {
                    onTimeChangedListener.onTimeChanged(timeInMicros);
                }
            }
        };
        runOnMain(runnable);
    }

    /**
     * Posts the timestamp to each state listener's onNeedStreamForBackwardStep on the main thread.
     */
    public synchronized void notifyNoFrameFoundForBackStep(final long timeInMicros) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener onTimeChangedListener : stateListeners) {
                    onTimeChangedListener.onNeedStreamForBackwardStep(timeInMicros);
                }
            }
        };
        runOnMain(runnable);
    }

    public long getMasterTimestampInMicros() {
        return masterTimestampInMicros;
    }

    public synchronized void addOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.stateListeners.add(onStateChangedListener);
    }

    public synchronized void removeOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.stateListeners.remove(onStateChangedListener);
    }

    public synchronized void addOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.timeListeners.add(onTimeChangedListener);
    }

    public synchronized void clearListeners() {
        AxisLog.d(TAG,"Clearing listeners. Id: " + id);
        stateListeners.clear();
        timeListeners.clear();
    }

    public String getId() {
        return id;
    }

    /**
     * Not synchronized; the flag is set before the notification is posted.
     */
    public void renderingStarted() {
        renderingStarted = true;
        sendRenderingStarted();
    }

    public void setSurfaceProvider(final SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public boolean isRenderingStarted() {
        return renderingStarted;
    }

    /**
     * For example, a millisecond string ending in 12345 gives the id "12345".
     */
    private String generateIdThatIsSomewhatUnique() {
        String millis = String.valueOf(System.currentTimeMillis());
        int fiveDigits = millis.length() - 5;
        return millis.substring(fiveDigits);
    }

    /**
     * On the main thread the runnable runs inline, before the caller returns and while this lock
     * is held. From any other thread it is posted to the main looper.
     */
    private synchronized void runOnMain(Runnable runnable) {
        if (android.os.Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            new Handler(android.os.Looper.getMainLooper()).post(runnable);
        }
    }
}
