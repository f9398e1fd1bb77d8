/*
 * Fetches the recordings in a timebox's time span from the device asynchronously. It turns those
 * with supported video into events and stores them with the timebox, and only after that succeeds
 * runs FetchTimeboxTask with this fetcher. Each execute call creates its own cancellation token,
 * and cancelling the timebox cancels it. The fetch and both success steps share that token. The
 * last step runs whatever the outcome: it marks the timebox as failed on a non-cancelled fault and
 * always removes the cancel listeners.
 */
package com.dortedex.acc.timeline;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.FetchTimeboxFromServer;
import com.dortedex.lib.timeline.FetchTimeboxTask;
import com.dortedex.lib.timeline.Timebox;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.timeline.listeners.TimeboxCancelListener;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.timebox.TimeboxClient;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Video;

import java.util.ArrayList;
import java.util.List;

public class TimeboxFetcher implements FetchTimeboxFromServer {

    /**
     * A recording whose disk id starts with this prefix is kept only when the id also contains
     * this camera's serial number.
     */
    private static final String TUNNEL_CAMERA_DISK_ID_PREFIX = "storage_";
    private static final String H264_MIME_TYPE = "video/x-h264";
    private static final String H265_MIME_TYPE = "video/x-h265";

    private final TimeboxClient timeboxClient;
    private final VapixDevice device;
    private final Camera camera;

    public TimeboxFetcher(Camera camera, TimeboxClient timeboxClient, VapixDevice device) {
        this.camera = camera;
        this.timeboxClient = timeboxClient;
        this.device = device;
    }

    @Override
    public void execute(final Timebox timebox) {
        AxisLog.v("Fetch from server: " + timebox);

        final CancellationTokenSource cts = new CancellationTokenSource();
        final CancellationToken cancellationToken = cts.getToken();

        // Cancel the fetch when the timebox is cancelled.
        TimeboxCancelListener timeboxCancelListener = new TimeboxCancelListener() {
            @Override
            public void onTimeboxCancel() {
                AxisLog.v("cancel, timebox.start=" + timebox.start + "timebox.end=" + timebox.end);
                cts.cancel();
            }
        };
        // The listener is registered before the request starts, so a cancel during the network
        // call is observed.
        timebox.addTimeboxCancelListener(timeboxCancelListener);

        timeboxClient.fetchEventsInTimespanAsync(timebox.start, timebox.end, device, camera.getVideoSource(), camera.getNbrOfVideoSources(), cancellationToken)
                .onSuccess(new Continuation<List<Recording>, Void>() {
                    @Override
                    public Void then(Task<List<Recording>> task) throws Exception {
                        handleTimeboxResponse(task.getResult(), timebox, camera);
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR, cancellationToken)
                .onSuccess(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        new FetchTimeboxTask().fetchTimebox(TimeboxFetcher.this, timebox, true);
                        return null;
                    }
                }, cancellationToken)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        if (!task.isCancelled() && task.isFaulted()) {
                            AxisLog.d("Failed to fetch events: " + task.getError().getMessage());
                            timebox.error();

                            String errorMessage = task.getError().getMessage();
                            // Only failures whose message contains this text are reported to
                            // analytics. Others are only logged and marked on the timebox. The
                            // null check matters because getMessage may return null.
                            if (errorMessage != null && errorMessage.contains("unexpected end of stream on")) {
                                DataAnalyticsManager.getInstance().logNonFatalError(task.getError());
                            }
                        }

                        // The listeners are removed in every outcome, so a later cancel of this
                        // timebox no longer reaches this token source.
                        timebox.removeTimeboxCancelListeners();

                        return null;
                    }
                });
    }

    @Override
    public String getSerialNumber() {
        return camera.getSerialNumber();
    }

    @Override
    public int getVideoSource() {
        return camera.getVideoSource();
    }

    @SuppressWarnings("ConstantConditions")
    private static boolean isSupportedVideoFormat(Video video) {
        // Only H.264 and H.265 are accepted. A null mimetype gives false because equals is called
        // on the constant.
        return H264_MIME_TYPE.equals(video.getMimetype()) || H265_MIME_TYPE.equals(video.getMimetype());
    }

    /**
     * Recordings from other cameras' disks or without supported video are skipped. The rest become
     * events and are trimmed for multi-stream pairs before being attached to the timebox. The
     * timebox record is saved before the events built with it. An empty recording list still
     * stores the timebox with an empty event list.
     */
    private static void handleTimeboxResponse(List<Recording> recordings, Timebox timebox, Camera camera) {
        List<EventDb> eventDbList = new ArrayList<>();
        TimeboxDb timeboxDb = EventUtil.createTimeboxDb(timebox, camera);

        for (Recording recording : recordings) {
            if (shouldIgnoreRecordingForCamera(recording, camera)) {
                continue;
            }

            Video video = recording.getVideo();
            if (video == null || !isSupportedVideoFormat(video)) {
                continue;
            }

            EventDb event = EventUtil.createEventDb(timeboxDb, recording);
            eventDbList.add(event);
        }

        EventUtil.handleMultiStreamEvents(eventDbList);

        timebox.setEvents(eventDbList);
        timeboxDb.save();
        AxisLog.v("Store timebox in database: " + timeboxDb);
        EventDb.save(eventDbList);
        AxisLog.v("Store " + eventDbList.size() + " events in database.");
    }


    /**
     * A null disk id keeps the recording. For example, "storage_ABC" on a camera with serial "XYZ"
     * is ignored, while the same id on serial "ABC" is kept.
     */
    private static boolean shouldIgnoreRecordingForCamera(Recording recording, Camera camera) {
        String diskId = recording.getDiskId();
        return diskId != null && diskId.startsWith(TUNNEL_CAMERA_DISK_ID_PREFIX) && !diskId.contains(camera.getSerialNumber());
    }
}
