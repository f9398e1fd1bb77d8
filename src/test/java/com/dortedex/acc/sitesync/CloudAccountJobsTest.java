package com.dortedex.acc.sitesync;

import static com.dortedex.acc.sitesync.CloudAccount.USER;
import static com.dortedex.acc.sitesync.CloudAccount.camera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortedex.acc.AppHost;
import com.dortedex.acc.R;
import com.dortedex.acc.SitesJobsTest;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.sitesync.autogen.SoapGeneralError;
import com.dortedex.acc.sitesync.autogen.SoapSite;
import com.dortedex.lib.remoteaccess.CertificateManager;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.turn.tls.CertificateValidator;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.pwdgrp.PwdGrpClient;
import com.dortedex.lib.vapix3.pwdgrp.VapixUser;
import com.dortedex.stubs.camera.RemoteAccessDevice;
import com.dortedex.stubs.camera.StandInCamera;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import bolts.CancellationTokenSource;
import bolts.Task;

/** The jobs of the signed-in cloud account: syncing its sites both ways, a camera reached through the relay. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountJobsTest {
    private static final String LOOPBACK = "127.0.0.1";
    private static final String SITE_PASSWORD = "site-pass";

    private CloudAccount cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudAccount();
    }

    @After
    public void stopCloud() {
        cloud.close();
    }

    /** A site installed, renamed and deleted on the phone reaches the account; one added to the account reaches the phone. */
    @Test
    public void syncCarriesChangesBothWays() throws Exception {
        long home = cloud.addSite("Home", camera("ACCC8E00A001", "Door", LOOPBACK, closedPort()));
        long shed = cloud.addSite("Shed");
        Activity sites = CloudAccount.signIn(AppHost.launch());
        assertEquals(Arrays.asList("Home", "1 camera", "Shed", "0 cameras"), rows(sites));

        // On the phone, as the screens store it: a rename, a deletion, an installed site.
        modify(home, "House");
        Site.getFromSiteId(String.valueOf(shed)).setSyncStatusAndUpdateDb(Site.SyncStatus.DELETED);
        Site garage = new Site(Long.toString(System.currentTimeMillis()), "Garage", 0, Site.SyncStatus.ADDED);
        garage.setCameraCount(1);
        garage.save();
        MyAxisCamera.save(Collections.singletonList(new MyAxisCamera.Builder().manualAddress(LOOPBACK).manualPort(8080)
                .name("Drive").serialNumber("ACCC8E00A002").videoSourceIndex(0).site(garage).build()));
        // In the account, from elsewhere: a new site.
        long cabin = cloud.addSite("Cabin", camera("ACCC8E00A003", "Gate", LOOPBACK, 8081));

        // Opening the renamed site syncs first.
        openSite(AppHost.start(sites.getIntent()), "House");
        AppHost.waitForWithClock("the sync", () -> cloud.account.getSite(USER, shed) == null
                && Site.getFromSiteId(String.valueOf(cabin)) != null && Site.getSitesToBeUpdated().isEmpty()
                && Site.getSitesToSync().isEmpty());

        JsonObject renamed = cloud.account.getSite(USER, home);
        assertEquals("House", renamed.get("name").getAsString());
        assertEquals(2, renamed.get("version").getAsInt());
        assertEquals(2, Site.getFromSiteId(String.valueOf(home)).getVersion());
        Site uploaded = Site.get(garage.getContentProviderId());
        assertEquals(Site.SyncStatus.IN_SYNC, uploaded.getSyncStatus());
        JsonObject garageCamera = cloud.account.getSite(USER, Long.parseLong(uploaded.getSiteId()))
                .getAsJsonArray("videoSourceList").get(0).getAsJsonObject();
        assertEquals(Arrays.asList("ACCC8E00A002", "Drive", LOOPBACK, 8080), Arrays.asList(garageCamera.get("cameraSerialNumber").getAsString(),
                garageCamera.get("name").getAsString(), garageCamera.get("videoSourceAddress").getAsString(), garageCamera.get("httpPort").getAsInt()));
        MyAxisCamera gate = MyAxisCamera.getAll(Site.getFromSiteId(String.valueOf(cabin)).getContentProviderId()).get(0);
        assertEquals(Arrays.asList("ACCC8E00A003", "Gate", LOOPBACK, 8081),
                Arrays.asList(gate.getSerialNumber(), gate.getName(), gate.getLocalAddress(), gate.getLocalPort()));
        assertEquals(Arrays.asList("Cabin", "Garage", "House"), names(Site.getAll()));
    }

    /**
     * The rules of a sync: a newer version in the account wins over a change on the phone (a
     * rename, a deletion), a site the account no longer has goes, a new site takes a free name;
     * the site service's refusals are GeneralError faults, its other faults plain exceptions; a
     * sync the account refuses leaves the phone's sites as they are.
     */
    @Test
    public void syncConflictsAndFaults() throws Exception {
        long home = cloud.addSite("Home");
        long shed = cloud.addSite("Shed");
        long barn = cloud.addSite("Barn");
        CloudAccount.signIn(AppHost.launch());

        // Another phone of the account renames Home and Shed (version 2) and removes Barn.
        SiteSyncServiceFactory soap = new SiteSyncServiceFactory();
        assertEquals(2, (int) soap.getDefaultSiteService(null).ReplaceSite(soapSite(home, "Home 2", 1)));
        assertEquals(2, (int) soap.getDefaultSiteService(null).ReplaceSite(soapSite(shed, "Shed", 1)));
        soap.getDefaultSiteService(null).RemoveSite(String.valueOf(barn), 1);
        // This phone changed them at version 1 and installs a site named as the other phone's.
        modify(home, "Mine");
        modify(barn, "Stable");
        Site.getFromSiteId(String.valueOf(shed)).setSyncStatusAndUpdateDb(Site.SyncStatus.DELETED);
        new Site(Long.toString(System.currentTimeMillis()), "Home 2", 0, Site.SyncStatus.ADDED).save();

        assertTrue(sync());
        assertEquals(Arrays.asList("Home 2", "Home 2 (2)", "Shed"), names(Site.getAll()));
        for (Site site : Site.getAll()) {
            assertEquals(Site.SyncStatus.IN_SYNC, site.getSyncStatus());
            assertEquals(site.getName(), cloud.account.getSite(USER, Long.parseLong(site.getSiteId())).get("name").getAsString());
        }
        assertEquals(2, cloud.account.getSite(USER, home).get("version").getAsInt());
        assertNull(cloud.account.getSite(USER, barn));

        SiteSyncClient client = new SiteSyncClient();
        try {
            client.removeSite(null, String.valueOf(home), 1);
            fail("removed at an old version");
        } catch (SoapGeneralError expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("is at version 2, not 1"));
        }
        try {
            soap.getDefaultSiteService(null).GetSite(String.valueOf(home));
            fail("an operation the service lacks answered");
        } catch (Exception expected) {
            assertFalse(expected instanceof SoapGeneralError);
            assertEquals("No operation GetSite", expected.getMessage());
        }

        // With a token secret the account does not know, the site repository refuses the sync.
        AuthPrefsHelper auth = new AuthPrefsHelper();
        auth.setAccessToken(auth.getAccessToken(), "forged");
        modify(home, "Mine");
        assertFalse(sync());
        assertEquals(Arrays.asList("Home 2 (2)", "Mine", "Shed"), names(Site.getAll()));
        assertEquals("Home 2", cloud.account.getSite(USER, home).get("name").getAsString());
    }

    /** A camera of the account's site that is not reachable directly logs in and shows its snapshot through the relay. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decoded images keep their pixels
    public void remoteCameraThroughTheRelay() throws Exception {
        String serial = "ACCC8E00A008";
        try (StandInCamera camera = new StandInCamera(StandInCamera.ProductType.CAMERA, serial, "SC-100", "root-pass").start();
             RemoteAccessDevice device = new RemoteAccessDevice(serial, new InetSocketAddress(camera.getAddress(), camera.getPort()))
                     .start(InetAddress.getByAddress(new byte[] {127, 9, (byte) (1 + new Random().nextInt(250)), 8}));
             PhoneHttp phoneHttp = new PhoneHttp()) {
            VapixDevice root = new VapixDevice(camera.getAddress(), camera.getPort(), "root", "root-pass", serial);
            Task<Void> user = new PwdGrpClient().addUserAsync(root, new CancellationTokenSource().getToken(),
                    new VapixUser("ACCAdmin", SITE_PASSWORD, "users", Arrays.asList("viewer"), null));
            user.waitForCompletion();
            assertFalse(String.valueOf(user.getError()), user.isFaulted());
            cloud.cloud.addDevice(serial, device.getSignalChannelAddress(), device.getPublicKey());
            cloud.addSite("Cabin", camera(serial, "Gate", LOOPBACK, closedPort()));
            Activity sites = CloudAccount.signIn(AppHost.launch());

            // The installation left the app certificate and the device's certificate fingerprint in the account's blob.
            AccWsClient accWs = new AccWsClient(RemoteAccessManager.getOauthHeaderHelper());
            String host = SiteResourcesUrlHolder.getAccwsHost();
            CertificateManager installed = new CertificateManager(new PKCS12Helper(accWs.getAppCertificateAndPrivateKey(host),
                    CertificateManager.BLOB_PASSWORD), new HashMap<>(Collections.singletonMap(serial,
                    CertificateValidator.getFingerprint(device.getCertificate()))));
            accWs.saveBlob(host, null, installed.getBlobData());
            assertFalse(RemoteAccessManager.useIce(serial));

            Activity overview = openSite(sites, "Cabin");
            GridView grid = overview.findViewById(R.id.camera_overview_grid_view);
            AppHost.waitForWithClock("the snapshot through the relay", () -> grid.getVisibility() == View.VISIBLE
                    && grid.getChildCount() == 1
                    && AppHost.showsSnapshot(grid.getChildAt(0).findViewById(R.id.camera_status_cell_image_view)));
            assertTrue(RemoteAccessManager.useIce(serial));
            assertTrue(cloud.cloud.getRelay().getRelayedConnectionCount() >= 1);
        }
    }

    /** Taps the named site in the list, types the site password and logs in; returns the camera overview. */
    private static Activity openSite(Activity sites, String name) {
        ListView list = sites.findViewById(R.id.sites_list_view);
        AppHost.waitFor("the sites listed", () -> list.getChildCount() > 0);
        return SitesJobsTest.login(sites, rows(sites).indexOf(name) / 2, SITE_PASSWORD);
    }

    /** Title and subtitle of each row of the site list, once it shows the stored sites. */
    static List<String> rows(Activity sites) {
        ListView list = sites.findViewById(R.id.sites_list_view);
        AppHost.waitFor("the sites listed", () -> list.getChildCount() == Site.getAll().size());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.site_row_title)).getText().toString());
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.site_row_sub_title)).getText().toString());
        }
        return rows;
    }

    private static List<String> names(List<Site> sites) {
        List<String> names = new ArrayList<>();
        sites.forEach(site -> names.add(site.getName()));
        Collections.sort(names);
        return names;
    }

    /** A rename on the phone, as the site name screen stores it. */
    private static void modify(long siteId, String name) {
        Site site = Site.getFromSiteId(String.valueOf(siteId));
        site.setSiteName(name);
        site.setSyncStatus(Site.SyncStatus.MODIFIED);
        site.save();
    }

    private static SoapSite soapSite(long id, String name, int version) {
        SoapSite site = new SoapSite();
        site.Id = String.valueOf(id);
        site.Name = name;
        site.Version = version;
        return site;
    }

    /** Syncs as the configuration and setup screens do; true when it ended without error. */
    private static boolean sync() {
        AtomicReference<Boolean> done = new AtomicReference<>();
        new RemoteSitesManager(new GetRemoteSitesListener<Activity>() {
            @Override
            public void onAllSitesDone() {
                done.set(true);
            }

            @Override
            public void onError() {
                done.set(false);
            }
        }, new TaskCancellation()).syncSitesAsync();
        AppHost.waitForWithClock("the sync", () -> done.get() != null);
        return done.get();
    }

    static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
