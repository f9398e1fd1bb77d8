/*
 * Builds a minimal application package in memory and drives ApplicationsClient against a
 * StandInCamera through upload, listing, start and removal. It checks the errors for starting an
 * already running application and for removing one that is gone. Every call blocks through
 * VapixTestSupport's await or error, and each step depends on the state the previous one left on
 * the camera.
 */
package com.dortedex.lib.vapix3.applications;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static com.dortedex.lib.vapix3.VapixTestSupport.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.stubs.camera.StandInCamera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationsClientTest {
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000116", "SC-100", "pass");

    @After
    public void stopCamera() {
        camera.stop();
    }

    /** A package (.eap): a gzipped tar holding package.conf. */
    private static byte[] eap(String appName) throws Exception {
        // The name written here is what the listing below must return.
        byte[] conf = ("APPNAME=\"" + appName + "\"\nAPPMAJORVERSION=\"1\"\n").getBytes(StandardCharsets.US_ASCII);
        // The archive is one 512-byte header, one 512-byte data block (the conf is far smaller)
        // and 1024 zero bytes that end it.
        byte[] tar = new byte[512 + 512 + 1024];
        // Tar header layout: name at offset 0, size at 124 as octal digits, and type flag at 156,
        // where '0' means a regular file.
        System.arraycopy("package.conf".getBytes(StandardCharsets.US_ASCII), 0, tar, 0, 12);
        // For "remoteaccess" the conf is 23 + 20 = 43 bytes, written as "00000000053".
        byte[] size = String.format("%011o", conf.length).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(size, 0, tar, 124, size.length);
        tar[156] = '0';
        System.arraycopy(conf, 0, tar, 512, conf.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer before toByteArray is read. Without the
        // close, the archive would be cut short.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(tar);
        }
        return out.toByteArray();
    }

    @Test
    public void uploadsStartsListsAndRemovesApplication() throws Exception {
        VapixDevice device = device(camera.start(), "root", "pass");
        ApplicationsClient client = new ApplicationsClient();
        byte[] eap = eap("remoteaccess");

        // The stream's length is passed explicitly, next to the stream itself.
        await(client.uploadApplicationAsync(device, new ByteArrayInputStream(eap), eap.length, CT));
        // Only the first listed application is checked, which assumes nothing else is installed on
        // the fresh camera.
        assertEquals("remoteaccess", await(client.listInstalledApplicationsAsync(device, CT)).iterator().next().getName());
        await(client.startApplicationAsync(device, "remoteaccess", CT));
        // The first start succeeded, so starting again must fail with the already-running
        // exception.
        assertTrue(error(client.startApplicationAsync(device, "remoteaccess", CT)) instanceof VapixApplicationAlreadyRunningException);

        await(client.removeApplicationAsync(device, "remoteaccess", CT));
        assertTrue(await(client.listInstalledApplicationsAsync(device, CT)).isEmpty());
        // After removal the list is empty, and removing again fails as not found.
        assertTrue(error(client.removeApplicationAsync(device, "remoteaccess", CT)) instanceof VapixApplicationNotFoundException);
    }
}
