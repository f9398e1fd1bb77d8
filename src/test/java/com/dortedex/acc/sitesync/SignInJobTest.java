package com.dortedex.acc.sitesync;

import static com.dortedex.acc.sitesync.CloudAccount.camera;
import static com.dortedex.acc.sitesync.CloudAccountJobsTest.closedPort;
import static com.dortedex.acc.sitesync.CloudAccountJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.dortedex.acc.AppHost;
import com.dortedex.acc.R;
import com.dortedex.acc.helpers.AuthPrefsHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Signing in to the cloud account from the site list, the cloud up before the app starts, as the start host has it. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {
    private static CloudAccount cloud;

    /** Runs before the application is created. */
    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudAccount();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.close();
    }

    /** A refused sign-in ends in the app's error; signing in stores the token encrypted and lists the account's sites. */
    @Test
    public void signInListsTheAccountsSites() throws Exception {
        cloud.addSite("Home", camera("ACCC8E00A001", "Door", "127.0.0.1", closedPort()));
        cloud.addSite("Cabin");
        Activity sites = AppHost.launch();

        Activity signIn = CloudAccount.openSignInPage(sites);
        assertTrue(CloudAccount.logIn(signIn, "wrong").contains("/oauth/v1.0/login.php"));
        assertNull(shadowOf(signIn).getNextStartedActivity());
        // A callback with a verifier the sign-in service did not give out: it refuses the access token.
        CloudAccount.browse(signIn.findViewById(R.id.oauth_web_view), "axis-oauth://callback?oauth_verifier=refused", null);
        sites = CloudAccount.result(signIn);
        assertEquals(sites.getString(R.string.sites_d_myaxis_error_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AuthPrefsHelper auth = new AuthPrefsHelper(sites);
        assertFalse(auth.isAccessTokenStored());

        sites = CloudAccount.signIn(sites);
        assertTrue(auth.isAccessTokenStored());
        String stored = sites.getSharedPreferences("auth_prefs_file", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored, stored.contains(auth.getAccessToken()) || stored.contains(auth.getAccessTokenSecret()));
        assertEquals(Arrays.asList("Cabin", "0 cameras", "Home", "1 camera"), rows(sites));
    }
}
