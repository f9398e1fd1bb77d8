/*
 * Checks that an audio upload reaches the device after the client has already authenticated. The
 * test builds a device handle, sends a zero-filled buffer through AudioClient and then reads two
 * counters from the StandInCamera: bytes received and digest challenges sent. A single challenge
 * shows that the upload went out under the session opened earlier and was not challenged again.
 */
package com.dortedex.lib.vapix3.audio;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.stubs.camera.StandInCamera;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioClientTest {
    /**
     * The door-station product type is used here, with serial, model and root password passed to
     * the StandInCamera constructor.
     */
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.DOOR_STATION, "ACCC8E000113", "DS-10", "pass");

    @After
    public void stopCamera() {
        // Stops the StandInCamera after each test so that the next test starts from a fresh one.
        camera.stop();
    }

    @Test
    public void transmitsAudioStreamAfterPreAuthentication() throws Exception {
        VapixDevice device = device(camera.start(), "root", "pass");
        // 4000 zero bytes are enough to check the byte count end to end; their content is never
        // inspected.
        byte[] mulaw = new byte[4000];

        // The stream cannot be resent, so it rides on the digest session the param.cgi call opened.
        await(new AudioClient().transmitAudioStreamAsync(new ByteArrayInputStream(mulaw), true, true, mulaw.length,
                AudioClient.CONTENT_TYPE_AUDIO_AXIS_MULAW_128, device, CT));
        // The byte count must equal the buffer length passed as the length argument, so all 4000
        // bytes arrived and nothing was truncated.
        assertEquals(4000, camera.getAudioBytesReceived());
        // Exactly one challenge means the stream request itself was not challenged.
        assertEquals(1, camera.getChallengesSent());
    }
}
