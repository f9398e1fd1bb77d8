package com.dortedex.lib.vapix3.disks;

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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisksClientTest {
    /**
     * Each test class uses its own serial number for its StandInCamera.
     */
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000104", "SC-100", "pass");

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void reformatsSdCardToExt4() throws Exception {
        VapixDevice device = device(camera.start(), "root", "pass");
        DisksClient client = new DisksClient();

        // The camera starts with one disk, so the first element of the listing is the SD card,
        // formatted VFAT.
        VapixDisk disk = await(client.listDisksAsync(device, CT)).iterator().next();
        assertEquals("SD_DISK", disk.getId());
        assertEquals(VapixDiskFileSystem.VFAT, disk.getFileSystem());
        assertEquals("OK", disk.getStatus());
        // Formatting while the disk is still mounted must fail with InvalidRequestVapixException,
        // which is why the unmount comes next.
        assertTrue(error(client.formatDiskAsync("SD_DISK", VapixDiskFileSystem.EXT4, device, CT))
                instanceof InvalidRequestVapixException);

        await(client.unmountDiskAsync("SD_DISK", device, CT));
        VapixJob format = await(client.formatDiskAsync("SD_DISK", VapixDiskFileSystem.EXT4, device, CT));
        // The job id from the format reply is used to look the job up; progress is already 100
        // when it is read, so no polling loop is needed.
        assertEquals(100, (int) await(client.getDiskJobAsync(device, "SD_DISK", format.getJobId(), CT)).getProgress());
        await(client.mountDiskAsync("SD_DISK", device, CT));
        // After remounting, the listing must report EXT4 and status OK, which proves the format
        // took effect.
        disk = await(client.listDisksAsync(device, CT)).iterator().next();
        assertEquals(VapixDiskFileSystem.EXT4, disk.getFileSystem());
        assertEquals("OK", disk.getStatus());

        // The card offers exactly two file systems, VFAT and EXT4.
        assertEquals(2, await(client.getDiskCapabilitiesAsync("SD_DISK", device, CT)).getFileSystems().size());
        await(client.setDiskRequiredFileSystemAsync("SD_DISK", VapixDiskFileSystem.EXT4, device, CT));
        // The required file system comes back as the lowercase string "ext4", not as the enum
        // value.
        assertEquals("ext4", await(client.listDisksAsync(device, CT)).iterator().next().getRequiredFileSystem());
        // An unknown disk id is rejected rather than answered with empty capabilities.
        assertTrue(error(client.getDiskCapabilitiesAsync("NO_DISK", device, CT)) instanceof InvalidRequestVapixException);
    }
}
