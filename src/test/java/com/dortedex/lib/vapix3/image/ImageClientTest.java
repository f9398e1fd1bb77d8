/*
 * Fetches a JPEG snapshot from a camera StandInCamera and checks that a source index is honoured.
 * ImageClient returns the raw JPEG bytes, and the test decodes them with ImageIO to check the
 * width. Asking for a video source that the camera does not have must fail rather than return an
 * image.
 */
package com.dortedex.lib.vapix3.image;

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

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageClientTest {
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000102", "SC-100", "pass");

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void fetchesSnapshotOfExistingSourceOnly() throws Exception {
        VapixDevice device = device(camera.start(), "root", "pass");

        // Default SnapshotOptions and source index 0 select the camera's only video source.
        byte[] jpeg = await(new ImageClient().getSnapshotAsync(device, new SnapshotOptions(), 0, CT));
        assertEquals(320, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
        // Source index 1 does not exist on this single-source camera, so the request ends in
        // InvalidRequestVapixException.
        assertTrue(error(new ImageClient().getSnapshotAsync(device, new SnapshotOptions(), 1, CT))
                instanceof InvalidRequestVapixException);
    }
}
