/*
 * Refetches one event by its id from the device and rebuilds it. If the rebuilt event differs from
 * the current one, its start time is stored as the current event's original start time and the
 * event is saved. The listener is called on the UI thread: onEventUpdateError on a fault, and
 * onEventUpdateDone on success only while the token has not been cancelled.
 */
package com.dortedex.acc.timeline;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.timebox.TimeboxClient;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;

import java.util.List;

@Deprecated
public class TimeboxUpdater {

    private final TimeboxClient timeboxClient;
    private final VapixDevice device;
    private final CancellationToken cancellationToken;
    private final UpdateEventListener doneListener;

    public TimeboxUpdater(UpdateEventListener doneListener, TimeboxClient timeboxClient, VapixDevice device, CancellationToken cancellationToken) {
        this.doneListener = doneListener;
        this.timeboxClient = timeboxClient;
        this.device = device;
        this.cancellationToken = cancellationToken;
    }

    public void execute(final EventDb currentEvent) {
        timeboxClient.fetchEventByIdAsync(currentEvent.getId(), device, cancellationToken)
                .onSuccess(new Continuation<List<Recording>, Void>() {
                    @Override
                    public Void then(Task<List<Recording>> task) throws Exception {
                        // Only the first recording is used. An empty result throws here, which
                        // faults the task and leads to onEventUpdateError.
                        Recording recording = task.getResult().get(0);

                        EventDb newEvent = EventUtil.createEventDb(currentEvent.getTimeboxDb(), recording);

                        // The comparison uses EventDb.equals, and only the original start time is
                        // updated from the rebuilt event.
                        if (!currentEvent.equals(newEvent)) {
                            AxisLog.i("Adjusting current event start time.");
                            currentEvent.setOriginalStartTimeMillis(newEvent.getStartTimeMillis());
                            currentEvent.save();
                        }

                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR, cancellationToken)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // A cancelled task is not faulted, so when cancellation was requested
                        // neither callback is called.
                        if (task.isFaulted()) {
                            AxisLog.d("Failed to fetch and update event: " + task.getError().getMessage());
                            doneListener.onEventUpdateError();
                        } else if (!cancellationToken.isCancellationRequested()) {
                            doneListener.onEventUpdateDone();
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Each execute call triggers at most one of these methods, always on the UI thread.
     */
    public interface UpdateEventListener {
        void onEventUpdateDone();

        void onEventUpdateError();
    }
}
