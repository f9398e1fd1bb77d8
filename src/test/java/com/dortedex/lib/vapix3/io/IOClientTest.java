package com.dortedex.lib.vapix3.io;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static com.dortedex.lib.vapix3.VapixTestSupport.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.stubs.camera.StandInCamera;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IOClientTest {
    private final StandInCamera doorStation = new StandInCamera(StandInCamera.ProductType.DOOR_STATION, "ACCC8E000111", "DS-10", "pass");

    @After
    public void stopDoorStation() {
        doorStation.stop();
    }

    @Test
    public void pulsesDoorRelay() throws Exception {
        VapixDevice device = device(doorStation.start(), "root", "pass");
        // The builder steps run in call order: raise the output, wait 5000 ms, then lower it.
        VapixIOPortActionPulseScheme pulse = new VapixIOPortActionPulseScheme.Builder().pulseUp().delay(5000).pulseDown().build();

        await(new IOClient().portAction(2, pulse, device, CT));
        // The recorded string is the port, a colon, then '/' for up, the delay and '\' for down,
        // so 2 with up, 5000, down gives "2:/5000\".
        assertEquals(Collections.singletonList("2:/5000\\"), doorStation.getIoPortActions());
        // Port 9 is out of range for this door station and is rejected.
        assertTrue(error(new IOClient().portAction(9, pulse, device, CT)) instanceof InvalidRequestVapixException);
    }
}
