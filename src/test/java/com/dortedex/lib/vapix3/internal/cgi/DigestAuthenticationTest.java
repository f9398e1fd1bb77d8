/*
 * Checks digest authentication as seen from ParamClient by reading how many challenges the
 * StandInCamera has sent. Wrong credentials fail after being challenged, and a successful login is
 * challenged once and then reuses its nonce. Once the camera forgets its nonces the client is
 * challenged again and still succeeds. A second camera created without a root password reports
 * itself as locked.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static com.dortedex.lib.vapix3.VapixTestSupport.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.LockedDeviceVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;
import com.dortedex.stubs.camera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DigestAuthenticationTest {
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000114", "SC-100", "pass");
    /**
     * A null password models a new camera whose root password has not been set yet.
     */
    private final StandInCamera newCamera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000115", "SC-100", null);

    @After
    public void stopCameras() {
        camera.stop();
        // Both cameras are stopped, including newCamera, which only the last step of the test
        // starts.
        newCamera.stop();
    }

    @Test
    public void answersChallengeOnceAndReusesNonce() throws Exception {
        VapixDevice device = device(camera.start(), "root", "pass");
        ParamClient client = new ParamClient();

        // Wrong credentials are challenged, answered and challenged again, so the call ends with
        // two challenges and InvalidCredentialsVapixException.
        assertTrue(error(client.getParametersAsync(device(camera, "root", "wrong"), CT, "Brand"))
                instanceof InvalidCredentialsVapixException);
        assertEquals(2, camera.getChallengesSent());

        await(client.getParametersAsync(device, CT, "Brand"));
        await(client.getParametersAsync(device, CT, "Brand"));
        // Going from 2 to 3 over two successful calls means the first was challenged once and the
        // second reused that nonce without a new challenge.
        assertEquals(3, camera.getChallengesSent());
        // A forgotten nonce is challenged again and the request still succeeds.
        camera.expireNonces();
        assertEquals("Network Camera", await(client.getParametersAsync(device, CT, "Brand.ProdType")).get("Brand.ProdType"));
        // The forgotten nonce costs exactly one more challenge, taking the count from 3 to 4.
        assertEquals(4, camera.getChallengesSent());

        // Any request to a device without a root password fails with LockedDeviceVapixException,
        // even with credentials supplied.
        assertTrue(error(client.getParametersAsync(device(newCamera.start(), "root", "pass"), CT, "Brand"))
                instanceof LockedDeviceVapixException);
    }
}
