/*
 * Unlocks a new camera StandInCamera by setting the root password and then manages users through
 * PwdGrpClient. The first add is sent with null credentials because the device has no password
 * yet. Every later call logs in as root or as the managed user. The test ends by logging in with
 * the updated password, which proves that both the password and the group change took effect.
 */
package com.dortedex.lib.vapix3.pwdgrp;

import static com.dortedex.lib.vapix3.VapixTestSupport.CT;
import static com.dortedex.lib.vapix3.VapixTestSupport.await;
import static com.dortedex.lib.vapix3.VapixTestSupport.device;
import static com.dortedex.lib.vapix3.VapixTestSupport.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;
import com.dortedex.stubs.camera.StandInCamera;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PwdGrpClientTest {
    /** A new device: no root password yet. */
    private final StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E000103", "SC-100", null);

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void unlocksNewDeviceThenManagesUsers() throws Exception {
        camera.start();
        PwdGrpClient client = new PwdGrpClient();
        // Unlocking sends root's password without credentials.
        await(client.addUserAsync(device(camera, null, null), CT,
                new VapixUser("root", "pass", "root", Arrays.asList("admin", "operator", "viewer", "ptz"), null)));
        VapixDevice root = device(camera, "root", "pass");
        // System.RootPwdSet reading "yes" confirms that the credential-less add really set root's
        // password.
        assertEquals("yes", await(new ParamClient().getParametersAsync(root, CT, "System.RootPwdSet")).get("System.RootPwdSet"));

        // The last constructor argument is "ACC" here but null for root and in the later update.
        VapixUser viewer = new VapixUser("accviewer", "secret1", "users", Arrays.asList("viewer"), "ACC");
        await(client.addUserAsync(root, CT, viewer));
        Map<String, Set<String>> groups = await(client.getGroupsAndUsersAsync(root, CT));
        assertTrue(groups.get("viewer").contains("accviewer"));
        assertTrue(groups.get("admin").contains("root"));
        // Adding the same user name a second time is rejected.
        assertTrue(error(client.addUserAsync(root, CT, viewer)) instanceof InvalidRequestVapixException);

        await(client.updateUserAsync(root, CT, new VapixUser("accviewer", "secret2", "users", Arrays.asList("viewer", "operator"), null)));
        // Logging in as accviewer with secret2 proves the password changed, and finding the user
        // in "operator" proves the added group took effect.
        assertTrue(await(client.getGroupsAndUsersAsync(device(camera, "accviewer", "secret2"), CT)).get("operator").contains("accviewer"));
    }
}
