package com.dortedex.acc.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.data.User;
import com.dortedex.acc.database.NonCameraDeviceDatabaseWriter;
import com.dortedex.acc.database.VideoSourceLinkDatabaseWriter;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.timeline.EventUtil;
import com.dortedex.acc.video.live.LiveStreamRequestBuilder;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.lib.timeline.UiEventType;

import java.util.Arrays;
import java.util.Collections;

import bolts.CancellationTokenSource;
import bolts.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the video jobs: stream URLs, the events playback and export pick, export window limits. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {
    private static final long MINUTE = 60_000;

    /** Live and recording URLs: credentials (password encoded), profile, source, recording id; none for the anonymous viewer. */
    @Test
    public void liveAndRecordingUrls() {
        Camera camera = camera("ACCC8E00A0A1", 2, UserRole.OPERATOR, false);
        VideoUrlHelper urls = new VideoUrlHelper(camera, "p@ss:1");
        assertEquals("rtsp://ACCOperator:p%40ss%3A1@127.0.0.1:8080/axis-media/media.amp?streamprofile=ACC_High&camera=3"
                + "&Axis-Orig-Sw=true", urls.getRtspLiveUrl("ACC_High").toString());
        assertEquals("rtsp://ACCOperator:p%40ss%3A1@127.0.0.1:8080/axis-media/media.amp?recordingid=rec-7&pull=1"
                + "&Axis-Orig-Sw=true", urls.getRtspRecordingUrl("rec-7").toString());
        // A space stays a space in the user-info; "+" would be read as a plus.
        assertTrue(new VideoUrlHelper(camera, "my pass").getRtspLiveUrl("ACC_High").toString()
                .startsWith("rtsp://ACCOperator:my%20pass@"));

        Camera anonymous = camera("ACCC8E00A0A2", 0, UserRole.VIEWER, true);
        assertEquals("rtsp://127.0.0.1:8080/axis-media/media.amp?streamprofile=ACC_Low&Axis-Orig-Sw=true",
                new VideoUrlHelper(anonymous, "pass").getRtspLiveUrl("ACC_Low").toString());
    }

    /** A camera with an HTTPS port streams RTSP over HTTPS on that port. */
    @Test
    public void httpsCameraUrl() throws Exception {
        Site site = new Site("11", "Yard", 1, Site.SyncStatus.IN_SYNC);
        site.save();
        MyAxisCamera.save(Collections.singletonList(new MyAxisCamera.Builder().manualAddress("127.0.0.1").manualPort(8080)
                .httpsPort(8443).name("Gate").serialNumber("ACCC8E00A0A3").videoSourceIndex(0).site(site).build()));
        Camera camera = camera("ACCC8E00A0A3", 0, UserRole.ADMIN, false);

        StreamRequest request = await(new LiveStreamRequestBuilder(camera, "pass", RuntimeEnvironment.getApplication())
                .buildRequestAsync(StreamProfileType.HIGH, new CancellationTokenSource().getToken()));
        assertEquals(StreamingMethod.RTSP_OVER_HTTPS, request.getStreamingMethod());
        // No ACC profile stored for the camera: the low profile's name and the default resolution.
        assertEquals("rtsp://ACCAdmin:pass@127.0.0.1:8443/axis-media/media.amp?streamprofile=ACC_Low&Axis-Orig-Sw=true",
                request.getUrl());

        // A five-digit HTTP port is replaced too.
        MyAxisCamera.save(Collections.singletonList(new MyAxisCamera.Builder().manualAddress("127.0.0.1").manualPort(10080)
                .httpsPort(8443).name("Barn").serialNumber("ACCC8E00A0B1").videoSourceIndex(0).site(site).build()));
        Camera barn = camera("ACCC8E00A0B1", 0, UserRole.ADMIN, false);
        barn.setPort(10080);
        request = await(new LiveStreamRequestBuilder(barn, "pass", RuntimeEnvironment.getApplication())
                .buildRequestAsync(StreamProfileType.HIGH, new CancellationTokenSource().getToken()));
        assertEquals("rtsp://ACCAdmin:pass@127.0.0.1:8443/axis-media/media.amp?streamprofile=ACC_Low&Axis-Orig-Sw=true",
                request.getUrl());
    }

    /**
     * A camera behind a recorder's tunnel: the recorder's address and gateway port, HTTPS on the
     * link's port, the profile named after the camera, the camera named as device.
     */
    @Test
    public void tunnelCameraUrl() throws Exception {
        String serial = "ACCC8E00A0A4";
        new NonCameraDeviceDatabaseWriter(RuntimeEnvironment.getApplication().getContentResolver()).insert(
                new NonCameraDevice("ACCC8E00A0F4", "127.0.0.2", 80, 443, "Recorder", "Recorder"));
        new VideoSourceLinkDatabaseWriter(RuntimeEnvironment.getApplication().getContentResolver()).insert(new DeviceLink()
                .videoSourceSerialNumber(serial).videoSourceIndex(0L).nonCameraDeviceSerialNumber("ACCC8E00A0F4")
                .type("Tunnel").info("{\"HttpPort\":8080,\"HttpsPort\":8443}"));
        Camera camera = camera(serial, 0, UserRole.ADMIN, false);

        StreamRequest request = await(new LiveStreamRequestBuilder(camera, "pass", RuntimeEnvironment.getApplication())
                .buildRequestAsync(StreamProfileType.HIGH, new CancellationTokenSource().getToken()));
        assertEquals(StreamingMethod.RTSP_OVER_HTTPS, request.getStreamingMethod());
        assertEquals("rtsp://ACCAdmin:pass@127.0.0.2:8443/axis-media/media.amp?streamprofile=ACC_High_" + serial
                + "&Axis-Orig-Sw=true&device=" + serial, request.getUrl());
    }

    /**
     * Recordings map to event priorities by their event id; a motion recording and the low or
     * continuous recording made with it (ends within 10 s) are cut to the span both cover.
     */
    @Test
    public void eventTypesAndTwinRecordingsTrimmed() {
        assertEquals(UiEventType.PRIO_2, EventUtil.eventIdtoUiEventType("ACC_Motion_2"));
        assertEquals(UiEventType.PRIO_3, EventUtil.eventIdtoUiEventType("ACC_Continuous"));
        assertEquals(UiEventType.PRIO_4, EventUtil.eventIdtoUiEventType("ACC_Low"));
        assertEquals(UiEventType.PRIO_1, EventUtil.eventIdtoUiEventType(null));

        EventDb motion = event("motion", 100_000, 400_000, UiEventType.PRIO_2);
        EventDb low = event("low", 95_000, 405_000, UiEventType.PRIO_4);
        EventDb unrelated = event("later", 120_000, 600_000, UiEventType.PRIO_3);
        EventUtil.handleMultiStreamEvents(Arrays.asList(motion, low, unrelated));
        assertEquals(100_000, low.getStartTimeMillis());
        assertEquals(400_000, low.getEndTimeMillis());
        assertEquals(100_000, motion.getStartTimeMillis());
        assertEquals(400_000, motion.getEndTimeMillis());
        assertEquals(120_000, unrelated.getStartTimeMillis());
        assertEquals(95_000, low.getOriginalStartTimeMillis());
    }

    /**
     * Export window: a minute ending at the timeline's end when started there, punch out never
     * past the end, never longer than an hour.
     */
    @Test
    public void exportWindowLimits() {
        TimelineView timeline = new TimelineView(RuntimeEnvironment.getApplication(), null);
        timeline.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, 1000, 200);
        timeline.setCenterTime(timeline.getEndTime());
        long end = timeline.getEndTime();

        timeline.enablePunchInOutMode();
        assertEquals(end - MINUTE, timeline.getPunchInTimeInMillis());
        assertEquals(end, timeline.getPunchOutTimeInMillis());

        // Punch in at the end: the window keeps its length and stops at the end.
        timeline.setPunchInTime();
        assertEquals(end, timeline.getPunchOutTimeInMillis());
        assertEquals(end - MINUTE, timeline.getPunchInTimeInMillis());

        // Punch in two hours back: the window reaches at most an hour past it.
        timeline.setCenterTime(end - 120 * MINUTE);
        timeline.setPunchInTime();
        assertEquals(end - 120 * MINUTE, timeline.getPunchInTimeInMillis());
        assertEquals(end - 60 * MINUTE, timeline.getPunchOutTimeInMillis());

        // Punch out before the punch in: the window keeps its hour, ending there.
        timeline.setCenterTime(end - 150 * MINUTE);
        timeline.setPunchOutTime();
        assertEquals(end - 150 * MINUTE, timeline.getPunchOutTimeInMillis());
        assertEquals(end - 210 * MINUTE, timeline.getPunchInTimeInMillis());
        assertTrue(timeline.getPunchOutTimeInMillis() - timeline.getPunchInTimeInMillis() <= 60 * MINUTE);
    }

    private static EventDb event(String id, long start, long end, UiEventType type) {
        return new EventDb(id, start, end, start, end, type, null, 1280, 720, 25);
    }

    private static Camera camera(String serial, int videoSource, UserRole role, boolean anonymous) {
        Camera camera = new Camera(serial, "Gate", "127.0.0.1", 8080, ConnectionStatus.CONNECTED, videoSource, 1);
        User user = new User();
        user.setRole(role);
        user.setAnonymousViewerActive(anonymous);
        camera.setUser(user);
        // As the login leaves it.
        camera.setStreamAuthenticationMethod(StreamAuthenticationMethod.RTSP);
        return camera;
    }

    private static <T> T await(Task<T> task) throws InterruptedException {
        task.waitForCompletion();
        assertTrue(String.valueOf(task.getError()), task.isCompleted() && !task.isFaulted());
        return task.getResult();
    }
}
