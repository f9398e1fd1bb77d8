/*
 * Reads, sets and re-reads the light level of a camera StandInCamera through LightControlClient.
 * The get call returns a map keyed by light name, so light id 1 shows up as "light1". Values come
 * back as decimal strings, and the test compares them as text.
 */
package com.dortedex.lib.vapix3.lightcontrol;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.stubs.camera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightControlClientTest {
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000110", "SC-100", "pass");

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void setsAndReadsLightLevel() throws Exception {
        VapixDevice device = device(camera.start(), "root", "pass");
        LightControlClient client = new LightControlClient();

        // A fresh camera reports level 0.0, so the later check proves that the set call changed
        // it.
        assertEquals("0.0", await(client.getLightControlLevelAsync(device, 1, CT)).get("light1"));
        // The level is passed as the integer 100 and read back as the string "100.0".
        await(client.setLightControlLevelAsync(device, 1, 100, CT));
        assertEquals("100.0", await(client.getLightControlLevelAsync(device, 1, CT)).get("light1"));
    }
}
