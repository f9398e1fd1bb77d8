/*
 * Covers reading, writing and adding parameters of a camera StandInCamera through ParamClient. A
 * single get call can mix exact names, wildcards and whole groups, and it returns a flat map of
 * full parameter names. Setting an unknown name fails with a dedicated exception. Adding a group
 * returns the new group's name, which is then used to read the added values back.
 */
package com.dortedex.lib.vapix3.param;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static com.dortedex.lib.vapix3.VapixTestSupport.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.SetParametersVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.stubs.camera.StandInCamera;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParamClientTest {
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000101", "SC-100", "pass");

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void listsUpdatesAndAddsParameters() throws Exception {
        VapixDevice device = device(camera.start(), "root", "pass");
        ParamClient client = new ParamClient();

        // One request mixes an exact name, a wildcard over image sources, a whole group and a
        // group that does not exist.
        Map<String, String> params = await(client.getParametersAsync(device, CT,
                "properties.system.serialnumber", "ImageSource.*.Video.DetectedType", "Brand", "No.Such.Group"));
        assertEquals("ACCC8E000101", params.get("properties.system.serialnumber"));
        // Asking for the group "Brand" yields its members under full names such as
        // "Brand.ProdType".
        assertEquals("Network Camera", params.get("Brand.ProdType"));
        // An unknown group is simply missing from the result and does not fail the whole request.
        assertFalse(params.containsKey("No.Such.Group"));

        await(client.setParametersAsync(device, CT, Collections.singletonMap("Time.NTP.Server", "ntp.example")));
        assertEquals("ntp.example", await(client.getParametersAsync(device, CT, "Time.NTP.Server")).get("Time.NTP.Server"));
        // Setting a name the device does not know raises SetParametersVapixException.
        assertTrue(error(client.setParametersAsync(device, CT, Collections.singletonMap("No.Such.Name", "x")))
                instanceof SetParametersVapixException);

        Map<String, String> profile = new HashMap<>();
        // Keys use the placeholder group "S"; the device assigns the real group name when the
        // group is added.
        profile.put("StreamProfile.S.Name", "ACC_Profile");
        profile.put("StreamProfile.S.Parameters", "resolution=640x360&fps=5");
        String group = await(client.addParametersAsync(device, CT, "streamprofile", "StreamProfile", profile));
        // The returned name "S3" replaces "S" in the keys, which the next read depends on.
        assertEquals("S3", group);
        assertEquals("ACC_Profile", await(client.getParametersAsync(device, CT, "StreamProfile.S3.Name")).get("StreamProfile.S3.Name"));
    }
}
