/*
 * Exercises the full life cycle of a network share on a camera StandInCamera and checks how it
 * shows up as a disk. The share id returned by the add call drives every later modify, bind and
 * unbind. Binding adds a disk named "NetworkShare" to the DisksClient listing, and unbinding
 * removes it again. The order matters: the listing and disk checks depend on the bind having
 * happened first.
 */
package com.dortedex.lib.vapix3.disks.networkshare;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static com.dortedex.lib.vapix3.VapixTestSupport.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.stubs.camera.StandInCamera;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkShareClientTest {
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000105", "SC-100", "pass");

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void addsModifiesBindsAndUnbindsShare() throws Exception {
        VapixDevice device = device(camera.start(), "root", "pass");
        NetworkShareClient client = new NetworkShareClient();

        // The returned share id is the handle used by every later call in this test.
        String shareId = await(client.addNetworkShareAsync(device, "ACC", "127.0.0.1", "recordings", "acc", "pw", CT));
        // A second add that reuses the first argument "ACC" is rejected even though host and share
        // differ.
        assertTrue(error(client.addNetworkShareAsync(device, "ACC", "127.0.0.2", "other", "acc", "pw", CT))
                instanceof InvalidRequestVapixException);
        // Null arguments to modify are passed for every field except the share name, and only that
        // field is checked afterwards.
        await(client.modifyNetworkShareAsync(device, shareId, null, null, "recordings2", null, null, CT));
        // Binding returns the id of the disk the share is mounted as.
        assertEquals("NetworkShare", await(client.bindNetworkShareAsync(device, shareId, true, CT)));

        VapixNetworkShare share = await(client.listNetworkSharesAsync(device, CT)).get(0);
        assertEquals("recordings2", share.getShare());
        assertEquals("NetworkShare", share.getDiskId());
        // The cast is needed to index the listing; the bound share appears after the SD card, at
        // index 1.
        List<VapixDisk> disks = (List<VapixDisk>) await(new DisksClient().listDisksAsync(device, CT));
        assertEquals("NetworkShare", disks.get(1).getId());

        await(client.unbindNetworkShareAsync(device, shareId, CT));
        // After unbinding, the share is still listed but has no disk id.
        assertNull(await(client.listNetworkSharesAsync(device, CT)).get(0).getDiskId());
        // The disk listing shrinks back to the SD card alone.
        assertEquals(1, await(new DisksClient().listDisksAsync(device, CT)).size());
    }
}
