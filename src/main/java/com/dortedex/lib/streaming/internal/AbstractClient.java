/*
 * Runs one streaming worker on its own thread, driven by the shared VideoController's state. The
 * thread first runs the subclass's clientSetup under a 30-second watchdog. It then loops on the
 * controller state: on STARTING it acknowledges, runs clientPlay and waits in clientDone until the
 * controller is stopping; on STOPPING it ends the loop, runs clientStop and acknowledges. Pausing
 * goes through synchronizeFrameLock: continueExecution flips isStreamPaused and wakes the worker,
 * which blocks in sleepIfPaused.
 */
package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.util.TimeoutTask;

public abstract class AbstractClient extends Thread {

    private static final String TAG = AbstractClient.class.getSimpleName();

    private static final int OPEN_STREAM_TIMEOUT_MILLIS = 30000;

    protected final VideoController videoController;

    protected VideoController.ThreadClient threadClient;

    protected final Object synchronizeFrameLock = new Object();

    /**
     * Watchdog that reports OPENING_STREAM_TIMEOUT to the controller if clientSetup has not
     * returned within OPEN_STREAM_TIMEOUT_MILLIS (30 s).
     */
    private TimeoutTask setupTimeoutTask;

    /**
     * The worker itself clears this when it handles STOPPING, and that ends the run loop.
     */
    private boolean isRunning = true;

    /**
     * Guarded by synchronizeFrameLock; it is written through continueExecution and read in
     * sleepIfPaused.
     */
    protected boolean isStreamPaused = false;

    public AbstractClient(VideoController videoController,
            VideoController.ThreadClient threadClient) {
        setupTimeoutTask = new TimeoutTask("SetupTimeoutTask",
                new Runnable() {
                    @Override
                    public void run() {
                        videoController.error(VideoController.Error.OPENING_STREAM_TIMEOUT);
                        AxisLog.e(TAG, "Setup timer timed out.");
                    }
                }, OPEN_STREAM_TIMEOUT_MILLIS);

        this.videoController = videoController;
        this.threadClient = threadClient;
        // Registered at construction, so the controller knows this worker before the thread starts
        // and before acknowledgeNewState is called with the same threadClient.
        videoController.register(threadClient);
    }

    @Override
    public void run() {
        AxisLog.d(TAG, threadClient + " started.");
        setName(threadClient.toString());
        try {
            setupTimeoutTask.setName("SetupTimeoutTask - " + threadClient);
            setupTimeoutTask.start();

            // The watchdog is stopped in finally, so it is cancelled even when clientSetup throws;
            // the exception then reaches the catch below.
            try {
                clientSetup();
            } finally {
                setupTimeoutTask.stop();
            }

            // States other than STARTING and STOPPING are ignored, and the state is read again at
            // once.
            while (isRunning) {
                switch (videoController.getState()) {
                case STARTING:
                    AxisLog.d(TAG, "PLAYING in " + threadClient.toString());
                    // Acknowledged before clientPlay, which runs until playback ends, so the
                    // controller learns at once that this worker has taken up the new state.
                    videoController.acknowledgeNewState(threadClient);
                    clientPlay();
                    AxisLog.d(TAG, "Playing Completed for " + threadClient.toString());

                    // Blocks until the controller is stopping, so the next pass normally takes the
                    // STOPPING branch instead of playing again.
                    clientDone();
                    break;
                case STOPPING:
                    AxisLog.d(TAG, "STOPPING in " + threadClient.toString());
                    // Ends the loop after this pass; the acknowledgement comes only after
                    // clientStop has returned.
                    isRunning = false;
                    clientStop();
                    videoController.acknowledgeNewState(threadClient);
                    AxisLog.d(TAG, "STOPPED in " + threadClient.toString());

                    break;
                default:
                    break;
                }
            }

        } catch (IllegalStateException | IllegalArgumentException e) {
            // Setup or playback failures of these two exception kinds end the thread and are
            // reported to the controller as READING_STREAM.
            AxisLog.e("Unable to run thread for " + threadClient.toString(), e);
            videoController.error(VideoController.Error.READING_STREAM);
        }
        AxisLog.v(TAG, "Thread finished.");
    }

    public boolean isRunning() {
        return isRunning;
    }

    protected abstract void clientSetup();

    protected abstract void clientPlay();

    protected abstract void clientStop();

    /**
     * By default a reset is refused; subclasses that support resetting override this.
     */
    public void clientReset() {
        throw new UnsupportedOperationException("This method is not overridden.");
    }

    protected void clientDone() {
        AxisLog.d(TAG, "clientDone() for " + threadClient.toString());
        // Polls every 20 ms until the controller reports stopping; an interrupt is logged and
        // polling continues.
        while (true) {
            if (!videoController.isStopping()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    AxisLog.exception(e);
                }
            } else {
                break;
            }
        }
    }

    public abstract void pauseStream();

    public abstract void resumeStream();

    public abstract void frameStepWithInfo(FrameStepInfo frameStepInfo);

    /**
     * Called by the worker between frames. It returns false when the controller is stopping or
     * stopped and true when not paused. When paused, it waits on synchronizeFrameLock until
     * continueExecution notifies, then returns true only if the stream was resumed; an interrupt
     * also ends the wait, with the result taken from the flag as it stands.
     */
    protected boolean sleepIfPaused() {
        // Thread is stopping or stopped, get out from here!
        synchronized (synchronizeFrameLock) {
            if (videoController.isStopping() || videoController.isStopped()) {
                return false;
            }
            // Thread is paused, wait until notified or interrupted
            if (isStreamPaused) {
                try {
                    synchronizeFrameLock.wait();
                } catch (InterruptedException e) {
                    // Nothing to do
                }
                return !isStreamPaused;
            }
            // Continue as usual
            return true;
        }
    }

    /**
     * Sets the pause flag and wakes one waiter in sleepIfPaused; for example,
     * continueExecution(true) clears the pause, and the woken worker's sleepIfPaused returns true.
     */
    protected void continueExecution(boolean isContinued) {
        synchronized (synchronizeFrameLock) {
            isStreamPaused = !isContinued;
            synchronizeFrameLock.notify();
        }
    }

    /**
     * Calculates the target time from the request's event start time, or falls back to the request's target time.
     *
     * @param currentTimeMillis Used as the base for when to calculate the length from.
     * @return the calculated target time in microseconds
     */
    protected long calculateTargetTime(StreamRequest streamRequest,
            long currentTimeMillis) {
        // Example: an event start of 10 000 ms and a current time of 4 000 ms give 6 000 ms,
        // returned as 6 000 000 µs. If either value is zero or negative, the request's own target
        // time is used, also multiplied by 1000.
        if (streamRequest.getEventStartTimeInMillis() > 0 && currentTimeMillis > 0) {
            long timeLength = streamRequest.getEventStartTimeInMillis() - currentTimeMillis;
            long result = timeLength * 1000;
            AxisLog.d("Calculated new target time: " + result);
            return result;
        } else {
            return streamRequest.getTargetTimeInMillis() * 1000;
        }
    }

}
