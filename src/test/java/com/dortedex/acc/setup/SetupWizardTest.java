package com.dortedex.acc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dortedex.acc.AppHost;
import com.dortedex.acc.CameraOverviewActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.discovery.jmdns.BonjourDiscovery;
import com.dortedex.acc.setup.installation.DeviceInstallationStatus;
import com.dortedex.acc.setup.installation.DeviceInstallationTask;
import com.dortedex.acc.setup.installation.InstallService;
import com.dortedex.acc.setup.installation.TiltOrientation;
import com.dortedex.acc.setup.wizard.AC4PromotionActivity;
import com.dortedex.acc.setup.wizard.SetupDevicesActivity;
import com.dortedex.acc.setup.wizard.SetupSiteActivity;
import com.dortedex.acc.setup.wizard.SetupWizardActivity;
import com.dortedex.acc.setup.wizard.data.InstallItem;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.fragments.SelectDevicesFragment;
import com.dortedex.acc.sitesync.CloudAccount;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.disks.VapixDiskFileSystem;
import com.dortedex.lib.vapix3.nvr.device.share.NvrNetworkShareClient;
import com.dortedex.lib.vapix3.pwdgrp.PwdGrpClient;
import com.dortedex.stubs.camera.RemoteAccessDevice;
import com.dortedex.stubs.camera.StandInCamera;
import com.google.android.material.textfield.TextInputLayout;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.jmdns.JmDNS;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;

/** Adding a site through the setup wizard, against stand-in devices found by mDNS on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    /**
     * Typed into the site form, and expected afterwards as the password that root and ACCAdmin
     * have on the installed devices.
     */
    static final String SITE_PASSWORD = "Site pw1";
    /**
     * Its source is never cancelled, so this token never cancels the device calls the tests await.
     */
    static final CancellationToken CT = new CancellationTokenSource().getToken();

    /**
     * Static so the devices and their ports outlive each test; startDevices creates them,
     * stopDevices stops them.
     */
    static StandInCamera existing;
    static StandInCamera fresh;
    static StandInCamera nvr;
    static RemoteAccessDevice existingRemoteAccess;
    static JmDNS announcer;
    /**
     * Created after the devices have announced themselves, and browsing the same loopback
     * interface as the announcer.
     */
    static HostNsd hostNsd;

    @BeforeClass
    public static void startDevices() throws Exception {
        // An installed camera (root has the factory password) with nine views, an SD card, the motion detection
        // application and the remote-access application's services; a new (locked) camera without SD card nor
        // motion detection on the recorder's switch, not yet told how it is mounted nor its mains frequency;
        // the recorder. Each announces itself by mDNS.
        existing = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E0000A1", "SC-100", "pass", 9).start();
        // With motion detection already on the existing camera, that camera's install succeeds,
        // while the new camera, which lacks it, fails at the motion-detection task in
        // siteIsInstalledSavedAndSynced.
        existing.preinstallApplication("vmd", "Video Motion Detection");
        existingRemoteAccess = new RemoteAccessDevice("ACCC8E0000A1", new InetSocketAddress(existing.getAddress(),
                existing.getPort())).start(InetAddress.getByName(existing.getAddress()));
        // A null password leaves root unset; selectDiscoveredCameras asserts that discovery set it
        // (System.RootPwdSet becomes "yes").
        fresh = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E0000B2", "SC-200", null).start();
        // Without an SD card, this camera's view has to take the recorder's storage.
        fresh.removeSdCard();
        nvr = new StandInCamera(StandInCamera.ProductType.NVR, "ACCC8E0000C3", "SR-8", "pass").start();
        // Listing the new camera on the recorder's switch is what the install test later finds as
        // a network share with this serial.
        nvr.addNvrSwitchDevice("SC-200", "Network Camera", fresh.getAddress(), "ACCC8E0000B2");
        // A single announcer carries all three devices' services.
        announcer = JmDNS.create(InetAddress.getByName("127.0.0.1"), "stand-in-devices");
        for (StandInCamera device : new StandInCamera[] {existing, fresh, nvr}) {
            device.announce(announcer);
        }
        hostNsd = new HostNsd("_axis-nvr._tcp");
    }

    @AfterClass
    public static void stopDevices() throws Exception {
        hostNsd.close();
        announcer.close();
        existingRemoteAccess.close();
        for (StandInCamera device : new StandInCamera[] {existing, fresh, nvr}) {
            device.stop();
        }
    }

    /** The phone is on a Wi-Fi network whose address is loopback, where the stand-ins announce themselves. */
    @Before
    public void joinLoopbackWifi() throws Exception {
        // A fresh app process has no mDNS discovery running: one an earlier test left (its stop was posted to that
        // test's main looper) is stopped.
        if (BonjourDiscovery.isDiscovering()) {
            BonjourDiscovery.stop();
        }
        // Whichever test installed before, the new camera is still to be told how it is mounted.
        fresh.setParameter("System.CameraOrientationSet", "no");
        fresh.setParameter("System.CaptureFrequencySet", "no");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        DhcpInfo lease = new DhcpInfo();
        lease.dns1 = 127 | 53 << 24; // 127.0.0.53
        shadowOf(wifi).setDhcpInfo(lease);
    }

    /** Picks a menu item the way the system does: the menu built by the activity, then the item selected. */
    static void menu(Activity activity, int id) {
        // Both onCreateOptionsMenu and onPrepareOptionsMenu have to return true for the system to
        // show the menu, so a false from either fails the test here.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu) && activity.onPrepareOptionsMenu(menu));
        // A hidden item fails the assertion instead of being selected, which the system would
        // never do.
        assertTrue(menu.findItem(id).isVisible());
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis, running every posted task that falls due on
        // the way; idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The site list's add-site item, through the promotion screen's close, to the wizard hub. */
    static Activity openWizard() {
        return openWizard(AppHost.launch());
    }

    static Activity openWizard(Activity sites) {
        // The site list's add-site item starts the promotion screen, which AppHost.follow returns.
        menu(sites, R.id.menu_sites_add_site);
        Activity promotion = AppHost.follow(sites);
        assertTrue(promotion instanceof AC4PromotionActivity);
        ((Toolbar) promotion.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_close, 0);
        // Closing the promotion from its toolbar continues to the wizard rather than back to the
        // site list.
        return AppHost.follow(promotion);
    }

    /** Taps a step of the wizard hub (0 = site, 1 = cameras) and returns the screen it opens, or null. */
    static Activity tapStep(Activity wizard, int step) {
        ExpandableListView steps = wizard.findViewById(R.id.setup_list_view);
        // Runs pending layout so that the list has row views to look up.
        idle(0);
        // getChildAt counts only rows on screen, so the group's flat list position is turned into
        // a child index by subtracting the first visible position; e.g. step 1, nothing scrolled
        // and no children expanded above it gives flat 1 and child 1.
        int flat = steps.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(step));
        View row = steps.getChildAt(flat - steps.getFirstVisiblePosition());
        // An enabled row leaves clicks to the list, which dispatches the item click; a locked row
        // is clickable and keeps the tap itself.
        if (row.isClickable()) {
            return null; // a disabled step swallows the tap
        }
        steps.performItemClick(row, flat, step);
        return AppHost.follow(wizard);
    }

    static void defineSite(Activity wizard, String name) {
        // Fills the name and the same password twice, continues, and hands the result back so that
        // the wizard stores the site and unlocks its Cameras step.
        Activity site = tapStep(wizard, 0);
        ((EditText) site.findViewById(R.id.edit_name)).setText(name);
        ((EditText) site.findViewById(R.id.edit_site_password)).setText(SITE_PASSWORD);
        ((EditText) site.findViewById(R.id.edit_site_confirm_password)).setText(SITE_PASSWORD);
        site.findViewById(R.id.btn_continue).performClick();
        AppHost.deliverResult(wizard, site);
    }

    /** Add site → promotion (store link, close or back) → wizard with its Site step and a locked Cameras step. */
    @Test
    public void addSiteOpensPromotionThenWizard() {
        Activity sites = AppHost.launch();
        menu(sites, R.id.menu_sites_add_site);
        Activity promotion = AppHost.follow(sites);
        // The download button starts a VIEW intent to the app-store package with the companion
        // app's details page as data.
        promotion.findViewById(R.id.download_button).performClick();
        Intent store = shadowOf(promotion).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.dortedex.companion", store.getDataString());

        // Back also starts the wizard for a result; the test only checks that intent, then takes
        // the toolbar's close route to follow on.
        promotion.onBackPressed();
        assertEquals(SetupWizardActivity.class.getName(),
                shadowOf(promotion).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ((Toolbar) promotion.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_close, 0);
        Activity wizard = AppHost.follow(promotion);
        assertTrue(wizard instanceof SetupWizardActivity);
        ExpandableListView steps = wizard.findViewById(R.id.setup_list_view);
        // The two groups are the Site and Cameras steps.
        assertEquals(2, steps.getExpandableListAdapter().getGroupCount());
        // Install stays disabled until cameras have been selected.
        assertFalse(wizard.findViewById(R.id.btn_install).isEnabled());
        assertNull("cameras step is locked until the site is defined", tapStep(wizard, 1));
        assertTrue(tapStep(wizard, 0) instanceof SetupSiteActivity);
    }

    /** The site name and password rules, each error shown only after its delay, then the site goes to the hub. */
    @Test
    public void siteNameAndPasswordAreValidated() {
        Activity wizard = openWizard();
        Activity site = tapStep(wizard, 0);
        EditText name = site.findViewById(R.id.edit_name);
        EditText password = site.findViewById(R.id.edit_site_password);
        EditText confirm = site.findViewById(R.id.edit_site_confirm_password);
        TextInputLayout nameLayout = site.findViewById(R.id.edit_name_layout);
        TextInputLayout passwordLayout = site.findViewById(R.id.edit_site_confirm_password_layout);
        Button next = site.findViewById(R.id.btn_continue);

        // Errors are shown after a delay: setting text leaves none at first, and the
        // invalid-character error for the name appears by 500 ms.
        name.setText("Home;");
        assertNull(nameLayout.getError());
        idle(500);
        assertEquals(site.getString(R.string.site_config_error_site_name_invalid_characters), nameLayout.getError());
        // Valid text clears the error at once, without waiting for the delay.
        name.setText("Home");
        assertNull(nameLayout.getError());
        password.setText(SITE_PASSWORD);
        // With the confirmation still empty, Continue stays disabled.
        assertFalse("a password that is not confirmed yet", next.isEnabled());

        password.setText("pässword");
        idle(500);
        assertEquals(site.getString(R.string.error_password_invalid_chars), passwordLayout.getError());
        password.setText(SITE_PASSWORD);
        confirm.setText("Site pw2");
        idle(500);
        // The mismatch error is not shown at 500 ms; it appears only by 1200 ms in total, after
        // the further 700.
        assertNull("a mismatch waits longer", passwordLayout.getError());
        idle(700);
        assertEquals(site.getString(R.string.error_password_mismatch), passwordLayout.getError());
        // An empty password gets its own error by 1200 ms, and Continue is disabled again.
        password.setText("");
        idle(1200);
        assertEquals(site.getString(R.string.error_password_empty), passwordLayout.getError());
        assertFalse(next.isEnabled());

        password.setText(SITE_PASSWORD);
        confirm.setText(SITE_PASSWORD);
        // A valid, matching pair clears the error at once and enables Continue.
        assertNull(passwordLayout.getError());
        assertTrue(next.isEnabled());
        next.performClick();
        AppHost.deliverResult(wizard, site);
        idle(0);
        ExpandableListView steps = wizard.findViewById(R.id.setup_list_view);
        // After the result is delivered, the hub shows the site name under the Site step.
        assertEquals("Home", ((TextView) steps.getChildAt(0).findViewById(R.id.setup_row_sub_title)).getText().toString());
        assertFalse("cameras step unlocked (a locked row swallows taps)", steps.getChildAt(1).isClickable());
    }

    /**
     * Discovery finds both cameras (the new one unlocked with root) and the recorder; ten views on two pages of
     * eight with snapshots; each camera's first view is selected; Continue checks the SD cards, asks how the
     * new camera is mounted and returns the selection with storage per view.
     */
    @Test
    public void camerasAreDiscoveredSelectedAndGivenStorage() {
        Activity wizard = openWizard();
        defineSite(wizard, "Home");
        SetupDevicesActivity devices = (SetupDevicesActivity) tapStep(wizard, 1);
        selectDiscoveredCameras(wizard, devices);
    }

    /**
     * Install runs InstallService (status by Messenger) through the recorder, the remote-access preparation
     * and every camera step; the camera without motion detection fails while the other installs; the blob is
     * saved; Continue saves and syncs the site, which then opens with its password.
     */
    @Test
    public void siteIsInstalledSavedAndSynced() throws Exception {
        try (CloudAccount account = new CloudAccount()) {
            account.cloud.addDevice("ACCC8E0000A1", existingRemoteAccess.getSignalChannelAddress(), existingRemoteAccess.getPublicKey());
            // Signed in before the wizard opens, so the saved site can later sync to this account.
            Activity wizard = openWizard(CloudAccount.signIn(AppHost.launch()));
            defineSite(wizard, "Home");
            SetupDevicesActivity devices = (SetupDevicesActivity) tapStep(wizard, 1);
            selectDiscoveredCameras(wizard, devices);

            Application app = RuntimeEnvironment.getApplication();
            // Robolectric only starts and binds services when told to: the created service's
            // binder is registered for bindService, and onStartCommand is called by hand with the
            // intent the install screen started.
            ServiceController<InstallService> service = Robolectric.buildService(InstallService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InstallService.class),
                    service.get().onBind(new Intent(app, InstallService.class)));
            wizard.findViewById(R.id.btn_install).performClick();
            Activity install = AppHost.follow(wizard);
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(InstallService.class.getName(), start.getComponent().getClassName());
            service.get().onStartCommand(start, 0, 1);
            Button next = install.findViewById(R.id.btn_continue);
            // Each round that times out raises an AssertionError, which is swallowed; after six
            // rounds the assertion below reports a still-unfinished installation.
            for (int wait = 0; wait < 6 && !next.isEnabled(); wait++) { // up to 3 minutes on a slow machine
                try {
                    AppHost.waitFor("the installation", next::isEnabled);
                } catch (AssertionError stillRunning) {
                    // wait on
                }
            }
            assertTrue("the installation finished", next.isEnabled());
            assertEquals(install.getString(R.string.setup_wizard_install_site_successful_status),
                    ((TextView) install.findViewById(R.id.install_site_status)).getText().toString());
            ListView rows = install.findViewById(R.id.install_site_list_view);
            // Two rows: row 0 is the new camera, which fails at motion detection, and row 1 is the
            // existing camera, which succeeds; the site status still reads successful.
            assertEquals(2, rows.getAdapter().getCount());
            assertEquals(DeviceInstallationStatus.Result.SUCCESS, ((InstallItem) rows.getAdapter().getItem(1)).getInstallationStatus());
            InstallItem failed = (InstallItem) rows.getAdapter().getItem(0);
            assertEquals("ACCC8E0000B2", failed.getSerialNumber());
            assertEquals(DeviceInstallationStatus.Result.FAILED, failed.getInstallationStatus());
            assertEquals(DeviceInstallationTask.VMD_INSTALLATION, failed.getDeviceInstallationTask());

            // What the devices keep.
            VapixDevice admin = new VapixDevice(existing.getAddress(), existing.getPort(), "ACCAdmin", SITE_PASSWORD, "ACCC8E0000A1");
            Map<String, Set<String>> groups = await(new PwdGrpClient().getGroupsAndUsersAsync(admin, CT));
            assertTrue(groups.get("admin").contains("ACCAdmin"));
            // await fails on a faulted task, so this call asserts that root now logs in with the
            // site password too.
            await(new PwdGrpClient().getGroupsAndUsersAsync(new VapixDevice(existing.getAddress(), existing.getPort(),
                    "root", SITE_PASSWORD, "ACCC8E0000A1"), CT));
            // The DNS server is the one from the DHCP lease set in joinLoopbackWifi.
            assertEquals("127.0.0.53", existing.getParameter("Network.DNSServer1"));
            assertEquals("ntp.vendor.example", existing.getParameter("Time.NTP.Server"));
            // The new camera is told its mains frequency and mounting; the ceiling choice made in
            // selectDiscoveredCameras shows up as tilt -90.
            assertEquals("60Hz", fresh.getParameter("ImageSource.I0.CaptureFrequency"));
            assertEquals("-90", fresh.getParameter("ImageSource.I0.CameraTiltOrientation"));
            VapixDisk sd = await(new DisksClient().listDisksAsync(admin, CT)).iterator().next();
            assertEquals(VapixDiskFileSystem.EXT4, sd.getFileSystem());
            // Motion detection installed at least one action rule, and both applications are left
            // running.
            assertFalse(await(new ActionClient().getActionRulesAsync(admin, CT)).isEmpty());
            assertEquals("Running", existing.getApplicationStatus("vmd"));
            assertEquals("Running", existing.getApplicationStatus("RemoteAccess"));
            assertNotNull(existingRemoteAccess.getOAuthToken());
            VapixDevice recorder = new VapixDevice(nvr.getAddress(), nvr.getPort(), "root", SITE_PASSWORD, "ACCC8E0000C3");
            // The new camera, which is on the recorder's switch, appears as the recorder's first
            // network share.
            assertEquals("ACCC8E0000B2", await(new NvrNetworkShareClient().listNetworkSharesAsync(recorder, CT)).get(0).getMac());

            assertNotNull("blob saved", RemoteAccessManager.getBlobDate());
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            // Exactly one notification remains after the install, and Continue clears it.
            assertEquals(1, shadowOf(notifications).getAllNotifications().size()); // the completion notification

            next.performClick();
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
            AppHost.deliverResult(wizard, install);
            assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
            Site site = Site.getAll().get(0);
            assertEquals("Home", site.getName());
            // Only one camera is stored for the site, matching the single successful row.
            assertEquals(1, MyAxisCamera.getAll(site.getContentProviderId()).size());
            // Syncing runs in the background, so the test polls until the site reports IN_SYNC
            // before reading the cloud's copy.
            AppHost.waitFor("the site synced", () -> Site.getAll().get(0).getSyncStatus() == Site.SyncStatus.IN_SYNC);
            assertEquals("Home", account.account.getSite(CloudAccount.USER, Long.parseLong(Site.getAll().get(0).getSiteId()))
                    .get("name").getAsString());

            // The new site in the list opens with its password.
            Activity sites = AppHost.launch();
            // The list fills asynchronously; a tap on its only row opens the password dialog, and
            // the site password leads to the camera overview.
            ListView list = sites.findViewById(R.id.sites_list_view);
            AppHost.waitFor("the site listed", () -> list.getAdapter().getCount() == 1);
            shadowOf(list).performItemClick(0);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.sites_login_dialog_password_edit_text)).setText(SITE_PASSWORD);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);
            Activity overview = AppHost.follow(sites);
            assertTrue(overview instanceof CameraOverviewActivity);
            GridView grid = overview.findViewById(R.id.camera_overview_grid_view);
            AppHost.waitFor("the camera in the grid", () -> grid.getChildCount() == 1);
        }
    }

    static <T> T await(Task<T> task) throws InterruptedException {
        // Blocks until the task ends; a fault or cancellation fails the test with the task's error
        // as the message, otherwise its result is returned. SetupRulesTest calls it as well.
        task.waitForCompletion();
        assertFalse(String.valueOf(task.getError()), task.isFaulted() || task.isCancelled());
        return task.getResult();
    }

    static void selectDiscoveredCameras(Activity wizard, SetupDevicesActivity devices) {
        SelectDevicesFragment select = (SelectDevicesFragment) devices.getFragmentManager().findFragmentByTag("SETUP_DEVICES_FRAGMENT");
        // Each poll runs serve(), so discovery and resolve listeners the app registers while the
        // wait is running are still answered; discovery is done when both cameras are listed, the
        // recorder not counted.
        AppHost.waitFor("discovery", () -> {
            hostNsd.serve();
            return select.getSelectedDevicesModel().getDiscoveredDevices().size() == 2;
        });
        // Discovery logged in to the new camera, which had no root password, and set one.
        assertEquals("the new camera was given root", "yes", fresh.getParameter("System.RootPwdSet"));
        ViewPager pager = devices.findViewById(R.id.pager);
        // Ten views on pages of eight make two pages, and the page indicator is shown.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((CirclePageIndicator) devices.findViewById(R.id.page_indicator)).getVisibility());
        // Each camera's first view is selected without a tap.
        assertEquals(2, select.getSelectedDevicesModel().getNbrOfSelectedDevices());
        File snapshots = new File(devices.getCacheDir(), "snapshots");
        // The snapshot folder may not exist yet, so list() is checked for null; only the eight
        // views on page 1 get snapshots before the swipe.
        AppHost.waitFor("first page snapshots", () -> snapshots.list() != null && snapshots.list().length == 8);
        pager.beginFakeDrag();
        pager.fakeDragBy(-0.7f * pager.getWidth()); // a swipe most of the way; the pager settles on page 2
        pager.endFakeDrag();
        // The swipe loads page 2's two views, bringing the total to ten.
        AppHost.waitFor("second page snapshots", () -> snapshots.list().length == 10);

        select.getView().findViewById(R.id.btn_continue).performClick();
        // Continue first checks the SD cards, so the mounting question appears asynchronously.
        AppHost.waitFor("the mounting question", () -> devices.getFragmentManager().findFragmentByTag("SET_TILT_ORIENTATION_FRAGMENT") != null);
        idle(0);
        View tilt = devices.getFragmentManager().findFragmentByTag("SET_TILT_ORIENTATION_FRAGMENT").getView();
        ViewGroup cells = tilt.findViewById(R.id.tilt_content);
        // Only the new camera is asked, since joinLoopbackWifi set its CameraOrientationSet to
        // "no".
        assertEquals("a title and only the new camera", 2, cells.getChildCount());
        assertEquals("ACCC8E0000B2", ((TextView) cells.findViewById(R.id.tilt_device_serialnumber)).getText().toString());
        ViewGroup options = cells.findViewById(R.id.list_orientation_options);
        ((View) options.getChildAt(0).findViewById(R.id.tilt_option_radio_button).getParent()).performClick(); // ceiling
        tilt.findViewById(R.id.btn_continue).performClick();
        // Once the devices screen finishes, its result intent holds the selected configurations.
        AppHost.waitFor("the selection returned", devices::isFinishing);
        ArrayList<SetupDeviceConfiguration> selected = shadowOf(devices).getResultIntent().getParcelableArrayListExtra("selectedDevices");
        assertEquals(2, selected.size());
        AppHost.deliverResult(wizard, devices);
        idle(0);

        ExpandableListView steps = wizard.findViewById(R.id.setup_list_view);
        Map<String, String> storage = new HashMap<>();
        // Only device rows have a storage label; header rows are skipped, and each label is keyed
        // by its row's device name.
        for (int i = 0; i < steps.getChildCount(); i++) {
            TextView label = steps.getChildAt(i).findViewById(R.id.summary_device_storage_label);
            if (label != null) {
                storage.put(((TextView) steps.getChildAt(i).findViewById(R.id.summary_device_name)).getText().toString(),
                        label.getText().toString());
            }
        }
        // The existing camera's first view uses its SD card; the new camera, without one, uses the
        // recorder.
        assertEquals("Storage: SD card", storage.get("ACCC8E0000A1 - View Area 1"));
        assertEquals("Storage: recorder", storage.get("ACCC8E0000B2"));
        assertTrue(wizard.findViewById(R.id.btn_install).isEnabled());
        // The new camera carries the ceiling choice made above; the existing camera is expected to
        // stay on WALL.
        for (SetupDeviceConfiguration device : selected) {
            assertEquals(device.getDeviceInfo().getSerialNumber().endsWith("B2") ? TiltOrientation.CEILING : TiltOrientation.WALL,
                    device.getTiltOrientation());
        }
    }
}
