/*
 * Drives the PTZ calls of a camera StandInCamera: get info, center on an image point, relative
 * zoom, list presets and go to a preset. The center and zoom calls return the resulting position
 * as a map of strings, which the test uses to read pan, tilt and zoom. Going to a preset is
 * checked through the pan that a later zero-step zoom reports.
 */
package com.dortedex.lib.vapix3.ptz;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.util.SparseArray;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.stubs.camera.StandInCamera;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PtzClientTest {
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000109", "SC-100", "pass");

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void movesZoomsAndGoesToPreset() throws Exception {
        VapixDevice device = device(camera.start(), "root", "pass");
        PtzClient client = new PtzClient();

        assertNotNull(await(client.getInfoAsync(0, device, CT)));
        // Centering on pixel 640,180 of a 640x360 image hits the right edge at the vertical
        // middle, so tilt stays 0.00 while pan moves to 30.00.
        Map<String, String> position = await(client.centerAsync(640, 180, 640, 360, 0, device, CT));
        assertEquals("30.00", position.get("pan"));
        assertEquals("0.00", position.get("tilt"));
        // A relative zoom of 500 reports 501, so zoom stood at 1 before this call.
        assertEquals("501", await(client.zoomRelativeAsync(500, 0, device, CT)).get("zoom"));

        // Presets come back as a SparseArray keyed by preset number.
        SparseArray<String> presets = await(client.getPresetsAsync(0, device, CT));
        assertEquals("Entrance", presets.get(2));
        await(client.goToServerPresetAsync(2, 0, device, CT));
        // A relative zoom of 0 leaves zoom unchanged but returns the position, here showing the
        // preset's pan of 45.00.
        assertEquals("45.00", await(client.zoomRelativeAsync(0, 0, device, CT)).get("pan"));
    }
}
