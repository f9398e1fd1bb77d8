/*
 * Adds a stream request and a decoding watchdog to the base worker. Subclasses start, reset and
 * stop a 15-second TimeoutTask around decoding, and if it expires the controller gets a
 * READING_STREAM error.
 */
package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.util.TimeoutTask;

public abstract class AbstractStreamClient extends AbstractClient {

    private static final String TAG = AbstractStreamClient.class.getSimpleName();

    private static final int STREAMING_TIMEOUT_MILLIS = 15000;

    protected final static int NO_BUFFER_CURRENTLY_AVAILABLE = -1;

    protected static final int NO_MORE_SAMPLES = -1;

    /**
     * 50 000 µs, that is 50 ms.
     */
    protected static final int TIMEOUT_DEQUEUE_INPUT_MICROS = 50000;

    protected final StreamRequest request;

    protected TimeoutTask decodingTimeoutTask;

    public AbstractStreamClient(VideoController videoController,
            StreamRequest request, VideoController.ThreadClient threadClient) {
        super(videoController, threadClient);
        // Created after super, so threadClient, which is used in the task name, is already set.
        decodingTimeoutTask = createDecodingTimeoutTask();
        this.request = request;
    }

    protected synchronized void startDecodingTimeoutTask() {
        // The current task is stopped and a fresh one started instead of reusing it; because the
        // methods are synchronized, replacing the field cannot interleave with reset or stop.
        stopDecodingTimeoutTask();

        decodingTimeoutTask = createDecodingTimeoutTask();
        decodingTimeoutTask.start();
    }

    protected synchronized void resetDecodingTimeoutTask() {
        if (decodingTimeoutTask != null) {
            decodingTimeoutTask.reset();
        }
    }

    protected synchronized void stopDecodingTimeoutTask() {
        if (decodingTimeoutTask != null) {
            decodingTimeoutTask.stop();
        }
    }

    private synchronized TimeoutTask createDecodingTimeoutTask() {
        return new TimeoutTask("DecodingTimeoutTask - " + threadClient,
                new Runnable() {
                    @Override
                    public void run() {
                        videoController.error(VideoController.Error.READING_STREAM);
                        AxisLog.e(TAG, "Decoding timer timed out.");
                    }
                }, STREAMING_TIMEOUT_MILLIS);
    }
}
