/*
 * Checks TimeboxClient against a StandInCamera that holds one recording. A time-span query returns
 * it with its fields parsed, the same span with a different fourth argument returns nothing, and a
 * lookup by id returns it. Each asynchronous call is waited on through await.
 */
package com.dortedex.lib.vapix3.timebox;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;
import com.dortedex.stubs.camera.StandInCamera;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeboxClientTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own camera,
     * which is started only inside the test and stopped after it, also when it fails.
     */
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000108", "SC-100", "pass", 2);

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void listsRecordingsInSpanOfSourceAndById() throws Exception {
        VapixDevice device = device(camera.start(), "root", "pass");
        long start = 1_700_000_000_000L;
        camera.addRecording("rec-1", "SD_DISK", start, start + 60_000, "ACC_Continuous", 2);
        TimeboxClient client = new TimeboxClient();

        // The window reaches one second either side of the recording's start, and the recording
        // ends 60 seconds later, outside it, so a recording that overlaps the span is listed even
        // when it does not lie wholly inside it.
        List<Recording> found = await(client.fetchEventsInTimespanAsync(start - 1000, start + 1000, device, 1, 2, CT));
        assertEquals(1, found.size());
        Recording recording = found.get(0);
        assertEquals("rec-1", recording.getRecordingId());
        assertEquals("ACC_Continuous", recording.getEventId());
        assertEquals("SD_DISK", recording.getDiskId());
        assertTrue(recording.getStartTime().startsWith("2023-11-14T22:13:20.000"));
        assertEquals("video/x-h264", recording.getVideo().getMimetype());
        assertEquals("30:1", recording.getVideo().getFramerate());

        // This is the same window with 0 in place of 1, and the empty result shows that this
        // argument narrows which recordings match.
        assertTrue(await(client.fetchEventsInTimespanAsync(start - 1000, start + 1000, device, 0, 2, CT)).isEmpty());
        assertEquals("rec-1", await(client.fetchEventByIdAsync("rec-1", device, CT)).get(0).getRecordingId());
    }
}
