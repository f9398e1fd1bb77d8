/*
 * Starts loopback cloud, account and camera servers once for the class, imports a two-camera site
 * file, launches the app through its launcher intent, then draws the opened screen into a PNG and
 * writes its visible texts beside it. startStandIns must finish before the test runs, because the
 * app reaches these servers as soon as it starts. CloudHosts maps the four host names onto the two
 * loopback servers, and both servers take their server context from it. The camera, site-import
 * and .accs-line helpers come from SitesJobsTest, so the site file has the same shape as in those
 * tests.
 */
package com.dortedex.acc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dortedex.acc.helpers.Constants;
import com.dortedex.stubs.camera.StandInCamera;
import com.dortedex.stubs.cloud.AccountStandIn;
import com.dortedex.stubs.cloud.CloudHosts;
import com.dortedex.stubs.cloud.CloudStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start host run by tools/start.sh (not part of the test run): the stand-in cameras and cloud
 * on loopback, then the app under Robolectric: the user opens a .accs site file naming the cameras
 * (LocalSiteImportActivity), starts the app from the launcher, and the screen is written to
 * screens/start.png with its visible texts in screens/start.txt (directory: -Dacc.screens,
 * default target/screens).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Static so that both the class-level setup and the test see the same cameras;
     * SitesJobsTest.camera appends each one it starts, and stopStandIns stops every camera in the
     * list.
     */
    private static final List<StandInCamera> cameras = new ArrayList<>();
    private static CloudHosts hosts;
    private static CloudStandIn cloud;
    private static AccountStandIn account;

    /** Runs before the application is created: the app starts with its parties already up. */
    @BeforeClass
    public static void startStandIns() throws Exception {
        // Installed first because the cloud and account servers below both need
        // hosts.serverContext(), and route() later maps these same names.
        hosts = CloudHosts.install("relay01.remote.example", "relay02.remote.example",
                "gateway.api.company.example", "soap.company.example");
        // Port 0 lets the system choose a free port; the port that was actually bound is read back
        // from getBaseUrl a few lines down.
        cloud = new CloudStandIn().start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), hosts.serverContext());
        account = new AccountStandIn(Constants.OAUTH_CONSUMER_KEY, Constants.OAUTH_CONSUMER_SECRET).start(hosts.serverContext());
        // Gives the cloud the account server's base URL, so the app finds the OAuth host through
        // the cloud.
        cloud.setOAuthUrl(account.getBaseUrl());
        // route() needs a socket address, so the cloud's port is parsed from its base URL and
        // paired with the loopback address.
        InetSocketAddress cloudAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(cloud.getBaseUrl()).getPort());
        // Both relay names lead to the same cloud server, and both company names lead to the
        // account server.
        hosts.route("relay01.remote.example", cloudAddress);
        hosts.route("relay02.remote.example", cloudAddress);
        hosts.route("gateway.api.company.example", account.getAddress());
        hosts.route("soap.company.example", account.getAddress());
        // Each camera gets one user with the site password; the serials differ so that the two
        // .accs lines name different cameras.
        SitesJobsTest.camera(cameras, "ACCC8E000001", "ACCAdmin");
        SitesJobsTest.camera(cameras, "ACCC8E000002", "ACCAdmin");
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        // Shuts down in the reverse order of startup, so the hosts routing is removed last, after
        // every server that used it.
        cameras.forEach(StandInCamera::stop);
        account.close();
        cloud.close();
        hosts.close();
    }

    @Test
    public void start() throws Exception {
        // Same per-test setup that SitesJobsTest runs in its @Before, done here before the import
        // and the launch.
        AppHost.online();
        // Header line "1.0", then one line per camera in accsLine's address:port;0;serial;name
        // form.
        SitesJobsTest.importSite("Home.accs", "1.0\n" + SitesJobsTest.accsLine(cameras.get(0), "Front door") + "\n"
                + SitesJobsTest.accsLine(cameras.get(1), "Back yard") + "\n");

        Context app = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launcher intent, so the screen captured is whatever the
        // manifest declares as the entry point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // follow() returns the activity that the launched one went on to, which is the screen that
        // gets captured.
        Activity screen = AppHost.follow(AppHost.start(launcher));
        ListView sites = screen.findViewById(R.id.sites_list_view);
        // Without this wait the list could still be empty, and the picture and texts would show no
        // sites.
        AppHost.waitFor("the site list", () -> sites.getChildCount() > 0);

        // The directory comes from -Dacc.screens and falls back to target/screens; the result of
        // mkdirs is ignored, because FileOutputStream fails if the directory is missing.
        File dir = new File(System.getProperty("acc.screens", "target/screens"));
        dir.mkdirs();
        View decor = screen.getWindow().getDecorView();
        // Sized from the laid-out decor view; the NATIVE graphics mode on the class makes draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            // compress returns false when encoding fails, and the test then fails; PNG is
            // lossless, so the quality 100 has no effect.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        Files.write(new File(dir, "start.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("Screen of " + screen.getClass().getSimpleName() + " written to " + dir + ":\n" + texts);
    }

    /**
     * Depth-first, in child order, so texts come out in layout order: a row holding a title and a
     * subtitle adds two lines, title first. isShown also checks the ancestors, so a hidden view
     * and its whole subtree are skipped, and empty TextViews add nothing.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
