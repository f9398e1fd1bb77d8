/*
 * Sets the camera clock through the time API and, once that API is turned off, through the date
 * client instead. TimeClient is used first and checked against the StandInCamera clock. The test
 * then disables the time API, shows that TimeClient now fails with NotFoundVapixException, and
 * sets the clock with DateClient. Each clock check allows 5000 ms of drift.
 */
package com.dortedex.lib.vapix3.time;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static com.dortedex.lib.vapix3.VapixTestSupport.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.NotFoundVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.date.DateClient;
import com.dortedex.stubs.camera.StandInCamera;

import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeClientTest {
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000112", "SC-100", "pass");

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void setsTimeWithTimeApiOrFallsBackToDateCgi() throws Exception {
        VapixDevice device = device(camera.start(), "root", "pass");
        await(new TimeClient().setDateTimeAsync(device, new Date(1_600_000_000_000L), CT));
        // The tolerance covers the time the clock runs on between the set call and this read.
        assertEquals(1_600_000_000_000L, camera.getClockMillis(), 5_000);

        camera.setTimeApiSupported(false);
        // With the API disabled the device answers not found, which callers can treat as the
        // signal to use DateClient.
        assertTrue(error(new TimeClient().setDateTimeAsync(device, new Date(), CT)) instanceof NotFoundVapixException);
        Calendar time = Calendar.getInstance();
        // A different instant from the first set, so the check proves that the fallback call
        // changed the clock.
        time.setTimeInMillis(1_650_000_000_000L);
        await(new DateClient().setDateAndTimeAsync(device, time, CT));
        assertEquals(1_650_000_000_000L, camera.getClockMillis(), 5_000);
    }
}
