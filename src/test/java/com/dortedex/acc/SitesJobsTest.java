/*
 * Tests the site list screen: launching with a stored site, its menu entries and sign-in, the
 * error extras, logging in to and out of an imported local site, and importing .accs files.
 * Cameras are loopback servers started through camera(), which records each one in the per-test
 * list that stopCameras shuts down afterwards. A site is usually created by importSite writing an
 * .accs file built with accsLine; login then taps the site, enters a password and returns the
 * camera overview. camera, importSite, accsLine, login and menu are static so that other classes,
 * such as AppStart, can reuse them.
 */
package com.dortedex.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.enums.CommunicationStatus;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.helpers.Constants;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.privacy.PrivacyPreferenceActivity;
import com.dortedex.acc.setup.wizard.AC4PromotionActivity;
import com.dortedex.acc.video.VideoActivity;
import com.dortedex.acc.whatsnew.WhatsNewActivity;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.pwdgrp.PwdGrpClient;
import com.dortedex.lib.vapix3.pwdgrp.VapixUser;
import com.dortedex.stubs.camera.StandInCamera;
import com.dortedex.stubs.cloud.AccountStandIn;
import com.dortedex.stubs.cloud.CloudHosts;
import com.dortedex.stubs.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bolts.CancellationTokenSource;
import bolts.Task;

/** The site list, opening a site, logging out of it, importing a local site. */
@RunWith(RobolectricTestRunner.class)
public class SitesJobsTest {
    /**
     * Given to each camera's root account, and used only by camera() to add the ACC users.
     */
    public static final String ROOT_PASSWORD = "root-pass";
    /**
     * Password of every user that camera() adds; login succeeds only with this value.
     */
    public static final String SITE_PASSWORD = "site-pass";

    /**
     * JUnit creates a new instance for each test, so this list holds only the cameras of the
     * current test.
     */
    private final List<StandInCamera> cameras = new ArrayList<>();

    @Before
    public void online() {
        // Runs before every test, so each launch and import happens in the same setup.
        AppHost.online();
    }

    @After
    public void stopCameras() {
        cameras.forEach(StandInCamera::stop);
    }

    /** The launcher opens the stored sites, after the application set itself up; the menu and the start extras. */
    @Test
    public void startShowsSitesAndMenu() throws Exception {
        // Saved before the launch, so the list has to read it from the database; the camera count
        // set next produces the "2 cameras" subtitle.
        Site stored = new Site("4711", "Office", 1, Site.SyncStatus.SYNC_DISABLED);
        stored.setCameraCount(2);
        assertTrue(stored.save());
        Activity sites = AppHost.launch();
        assertTrue(sites instanceof SitesActivity);
        // Three channels and the OAuth header provider show that the application finished its own
        // setup before the launcher screen opened.
        assertEquals(3, sites.getSystemService(NotificationManager.class).getNotificationChannels().size());
        assertTrue(RemoteAccessManager.getOauthHeaderHelper() instanceof AccWsAuthorizationProvider);
        ListView list = sites.findViewById(R.id.sites_list_view);
        AppHost.waitFor("the stored site listed", () -> list.getChildCount() == 1);
        assertEquals("Office", ((TextView) list.getChildAt(0).findViewById(R.id.site_row_title)).getText().toString());
        assertEquals("2 cameras", ((TextView) list.getChildAt(0).findViewById(R.id.site_row_sub_title)).getText().toString());

        Menu menu = menu(sites);
        // Parallel arrays: item i must start screens[i]. getNextStartedActivity consumes one
        // intent per call, so the order matters.
        int[] items = {R.id.menu_sites_add_site, R.id.menu_sites_whats_new, R.id.menu_sites_privacy};
        Class<?>[] screens = {AC4PromotionActivity.class, WhatsNewActivity.class, PrivacyPreferenceActivity.class};
        for (int i = 0; i < items.length; i++) {
            sites.onOptionsItemSelected(menu.findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(sites).getNextStartedActivity().getComponent().getClassName());
        }

        // Signing in: the ACC WS names the OAuth host, whose request token opens the sign-in page.
        try (CloudHosts hosts = CloudHosts.install("relay01.remote.example");
             CloudStandIn cloud = new CloudStandIn().start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), hosts.serverContext());
             AccountStandIn account = new AccountStandIn(Constants.OAUTH_CONSUMER_KEY, Constants.OAUTH_CONSUMER_SECRET).start()) {
            // Only the relay name is routed; the account server is reached through the base URL
            // the cloud hands out.
            hosts.route("relay01.remote.example", new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Uri.parse(cloud.getBaseUrl()).getPort()));
            cloud.setOAuthUrl(account.getBaseUrl());
            assertTrue(menu.findItem(R.id.menu_sites_sign_in).isVisible());
            sites.onOptionsItemSelected(menu.findItem(R.id.menu_sites_sign_in));
            Intent[] signIn = new Intent[1];
            // The request token is fetched asynchronously, so the test waits for the OAuthActivity
            // intent.
            AppHost.waitFor("the sign-in page", () -> (signIn[0] = shadowOf(sites).getNextStartedActivity()) != null);
            assertEquals(OAuthActivity.class.getName(), signIn[0].getComponent().getClassName());
            // The authorize URL must be built on the account server's base URL, which the app
            // learned only through the cloud.
            assertTrue(signIn[0].getStringExtra(IntentHelper.EXTRA_AUTHORIZE_URL_KEY)
                    .startsWith(account.getBaseUrl() + Constants.OAUTH_AUTHORIZE_URL));
        }

        // Restarting the list with an error extra must show the matching dialog; the network is
        // made inactive before the disconnected case.
        AppHost.start(new Intent(sites, SitesActivity.class).putExtra(IntentHelper.EXTRA_MYAXIS_ERROR, CommunicationStatus.ERROR));
        assertEquals(sites.getString(R.string.sites_d_myaxis_error_message), latestDialogMessage());
        shadowOf(sites.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        AppHost.start(new Intent(sites, SitesActivity.class).putExtra(IntentHelper.EXTRA_SITE_DISCONNECTED, ConnectionStatus.DISCONNECTED));
        assertEquals(sites.getString(R.string.app_d_no_connection_message), latestDialogMessage());
    }

    /** A wrong password shows the login failure; the site password logs in to both cameras, shows their snapshots; a tap opens the video. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decoded images keep their pixels
    public void openSite() throws Exception {
        // The front camera has three users and the back one has one, all with the site password.
        StandInCamera front = camera(cameras, "ACCC8E000001", "ACCAdmin", "ACCOperator", "ACCViewer");
        StandInCamera back = camera(cameras, "ACCC8E000002", "ACCViewer");
        Activity sites = importSite("Home.accs", "1.0\n" + accsLine(front, "Front") + "\n" + accsLine(back, "Back") + "\n");
        // The content-provider id is the key the saved site password is looked up by.
        String siteId = Site.getAll().get(0).getContentProviderId();

        // A wrong password must show the invalid-credentials dialog; confirming it finishes the
        // overview and leaves the stored password empty.
        Activity overview = login(sites, "wrong");
        String invalid = sites.getString(R.string.camera_overview_d_log_in_invalid_creds);
        AppHost.waitForWithClock("the login failure", () -> invalid.equals(latestDialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overview.isFinishing());
        assertEquals("", new AuthPrefsHelper(overview).getSitePassword(siteId));

        // followFinished returns the list the failed overview went back to, and the second login
        // uses the correct password.
        overview = login(AppHost.followFinished(overview), SITE_PASSWORD);
        GridView grid = overview.findViewById(R.id.camera_overview_grid_view);
        // Both cells must show a decoded snapshot; NATIVE graphics mode keeps the decoded pixels
        // that showsSnapshot inspects.
        AppHost.waitForWithClock("both snapshots", () -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 2
                && snapshot(grid, 0) && snapshot(grid, 1));
        assertEquals(SITE_PASSWORD, new AuthPrefsHelper(overview).getSitePassword(siteId));

        // Cell 1 is the back camera, so the video intent must carry its serial, its port and the
        // site password.
        shadowOf(grid).performItemClick(1);
        Intent video = shadowOf(overview).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        Camera camera = video.getParcelableExtra("camera");
        assertEquals("ACCC8E000002", camera.getSerialNumber());
        assertEquals(back.getPort(), camera.getPort());
        assertEquals(SITE_PASSWORD, video.getStringExtra("password"));
    }

    /** A refresh that reaches no camera keeps the overview; logging out from its menu forgets the site password and its camera states, back at the site list. */
    @Test
    public void logOutOfSite() throws Exception {
        StandInCamera front = camera(cameras, "ACCC8E000001", "ACCAdmin");
        Activity sites = importSite("Home.accs", "1.0\n" + accsLine(front, "Front") + "\n");
        String siteId = Site.getAll().get(0).getContentProviderId();
        Activity overview = login(sites, SITE_PASSWORD);
        AuthPrefsHelper prefs = new AuthPrefsHelper(overview);
        AppHost.waitForWithClock("the site logged in", () -> SITE_PASSWORD.equals(prefs.getSitePassword(siteId)));

        // A refresh that reaches no camera keeps the overview and shows no login error.
        front.stop();
        // With the camera stopped, the refresh reaches no camera at all.
        overview.onOptionsItemSelected(menu(overview).findItem(R.id.menu_refresh));
        GridView grid = overview.findViewById(R.id.camera_overview_grid_view);
        // The overview sets this content description when a refresh completes, so it marks the end
        // of the refresh.
        AppHost.waitForWithClock("the refresh over", () -> "test_camera_overview_refresh_completed".equals(grid.getContentDescription()));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(overview.isFinishing());

        // Logging out first asks for confirmation; confirming it finishes the overview and clears
        // the password.
        overview.onOptionsItemSelected(menu(overview).findItem(R.id.menu_log_out));
        assertEquals(overview.getString(R.string.camera_overview_d_log_out_message), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overview.isFinishing());
        assertEquals("", prefs.getSitePassword(siteId));
        // The runtime camera rows are deleted asynchronously, so the test polls the provider until
        // it returns no rows.
        AppHost.waitFor("camera states deleted", () -> count(Contract.RUNTIME_CAMERA.CONTENT_URI) == 0);

        sites = AppHost.followFinished(overview);
        assertTrue(sites instanceof SitesActivity);
        ListView list = sites.findViewById(R.id.sites_list_view);
        AppHost.waitFor("the site listed", () -> list.getChildCount() == 1);
        // Tapping the site again must open the login dialog with an empty field, because the
        // password was forgotten.
        shadowOf(list).performItemClick(0);
        assertEquals("", ((EditText) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.sites_login_dialog_password_edit_text)).getText().toString());
    }

    /** A .accs file becomes a local site with its cameras; a malformed camera line refuses the file, another header version only warns. */
    @Test
    public void importLocalSite() throws Exception {
        // The site takes its name from the file name without .accs; each line is
        // address:port;video source;serial;name.
        Activity sites = importSite("Garage.accs", "1.0\n10.0.0.5:8080;0;ACCC8E00000A;Door\n10.0.0.6:80;1;ACCC8E00000B;Drive\n");
        assertTrue(sites instanceof SitesActivity);
        ListView list = sites.findViewById(R.id.sites_list_view);
        AppHost.waitFor("the imported site listed", () -> list.getChildCount() == 1);
        assertEquals("Garage", ((TextView) list.getChildAt(0).findViewById(R.id.site_row_title)).getText().toString());
        Site site = Site.getAll().get(0);
        assertEquals(Site.SyncStatus.SYNC_DISABLED, site.getSyncStatus());
        List<MyAxisCamera> imported = MyAxisCamera.getAll(site.getContentProviderId());
        assertEquals(2, imported.size());
        // The second line, with port 80 and video source 1, must give port 80, serial
        // ACCC8E00000B, video source 1 and name Drive, in that order.
        MyAxisCamera drive = imported.get(1);
        assertEquals(Arrays.asList("10.0.0.6", 80, "ACCC8E00000B", 1, "Drive"), Arrays.asList(drive.getLocalAddress(),
                drive.getLocalPort(), drive.getSerialNumber(), drive.getVideoSource(), drive.getName()));

        // This camera line has no port, so the whole file is refused with a toast and the site
        // count stays at 1.
        importSite("Broken.accs", "1.0\n10.0.0.7;0;ACCC8E00000C;Gate\n");
        assertEquals(sites.getString(R.string.local_site_import_accs_file_problem), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Site.getAll().size());
        // A header of 2.0 only warns, so the import still adds a second site.
        importSite("Shed.accs", "2.0\n10.0.0.8:80;0;ACCC8E00000D;Shed\n");
        assertEquals(2, Site.getAll().size());
    }

    /** A stand-in camera whose ACC users (created through its pwdgrp.cgi as root) have the site password. */
    public static StandInCamera camera(List<StandInCamera> started, String serial, String... users) throws Exception {
        // Added to the caller's list right after it starts, so it is stopped even if adding a user
        // fails below.
        StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, serial, "SC-100", ROOT_PASSWORD).start();
        started.add(camera);
        VapixDevice root = new VapixDevice(camera.getAddress(), camera.getPort(), "root", ROOT_PASSWORD, serial);
        for (String user : users) {
            // Each user is added as root through pwdgrp with the site password; waitForCompletion
            // blocks, and a faulted task fails the test with its error as the message.
            Task<Void> added = new PwdGrpClient().addUserAsync(root, new CancellationTokenSource().getToken(),
                    new VapixUser(user, SITE_PASSWORD, "users", Arrays.asList("viewer"), null));
            added.waitForCompletion();
            assertFalse(String.valueOf(added.getError()), added.isFaulted());
        }
        return camera;
    }

    /** Opens a .accs file the way a file manager does (a VIEW intent); returns the screen the import leads to. */
    static Activity importSite(String fileName, String content) throws Exception {
        // A new temporary directory on each call lets the same file name be imported more than
        // once without a clash.
        File file = new File(Files.createTempDirectory("accs").toFile(), fileName);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // The explicit class name sends the VIEW intent straight to the import activity instead of
        // asking the system to resolve a handler.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))
                .setClassName("com.dortedex.acc", LocalSiteImportActivity.class.getName());
        // The import activity finishes after the import, so the screen it went on to is returned
        // (the site list in these tests).
        return AppHost.followFinished(AppHost.start(view));
    }

    static String accsLine(StandInCamera camera, String name) {
        // Builds address:port;0;serial;name; for a camera on port 8080 named Front, this gives
        // "<address>:8080;0;<serial>;Front", with the serial read from the camera's own parameter.
        return camera.getAddress() + ":" + camera.getPort() + ";0;" + camera.getParameter("Properties.System.SerialNumber") + ";" + name;
    }

    /** Taps the only site, types the password in the dialog and logs in; returns the camera overview. */
    private static Activity login(Activity sites, String password) {
        // Waits until exactly one row is listed, then logs in at position 0.
        ListView list = sites.findViewById(R.id.sites_list_view);
        AppHost.waitFor("the site listed", () -> list.getChildCount() == 1);
        return login(sites, 0, password);
    }

    /** Taps the site at position in the list, types the password in the dialog and logs in; returns the camera overview. */
    public static Activity login(Activity sites, int position, String password) {
        // Taps the row, types the password into the dialog and confirms; idling the main looper
        // lets the login start the overview, which follow() then returns.
        shadowOf((ListView) sites.findViewById(R.id.sites_list_view)).performItemClick(position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.sites_login_dialog_password_edit_text)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity overview = AppHost.follow(sites);
        assertTrue(overview instanceof CameraOverviewActivity);
        return overview;
    }

    /** The activity's options menu as the action bar builds it (the activities build it without super). */
    static Menu menu(Activity activity) {
        // Return values are ignored here, unlike the asserting helper in OtherScreensJobsTest,
        // because callers only look up items.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static boolean snapshot(GridView grid, int cell) {
        // Checks the cell's status image through AppHost.showsSnapshot.
        return AppHost.showsSnapshot(grid.getChildAt(cell).findViewById(R.id.camera_status_cell_image_view));
    }

    private static String latestDialogMessage() {
        // Turned into a String so that callers can compare it with equals against a resource
        // string.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static int count(Uri uri) {
        // No projection and no selection, so every row at the URI is counted; try-with-resources
        // closes the cursor.
        try (Cursor cursor = AccApplication.getContext().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
