package com.dortedex.acc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.discovery.MulticastDnsServiceInfo;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.DeviceInstallationInstructionConverter;
import com.dortedex.acc.setup.installation.InstallationVideoSource;
import com.dortedex.acc.setup.installation.StorageType;
import com.dortedex.acc.setup.installation.TiltOrientation;
import com.dortedex.acc.setup.vmd.VmdType;
import com.dortedex.acc.setup.wizard.SetupDeviceUtil;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiStorageInfo;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;
import com.dortedex.acc.setup.wizard.discovery.DiscoveryLoginManager;
import com.dortedex.acc.setup.wizard.models.SelectDevicesModel;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.pwdgrp.PwdGrpClient;
import com.dortedex.lib.vapix3.pwdgrp.VapixUser;
import com.dortedex.stubs.camera.StandInCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import bolts.CancellationTokenSource;

/** The setup wizard's rules: storage per video source, credentials tried at login, selection cap, instruction conversion. */
@RunWith(RobolectricTestRunner.class)
public class SetupRulesTest {
    /**
     * device() gives root this password, and the credential test passes it to the login manager as
     * the site password, so root's login only works in the site-password step of each order.
     */
    private static final String SITE_PASSWORD = "Site pw1";

    /** A connected, supported camera with the given number of views, each with an SD card or recorder as given. */
    private static SetupDeviceConfiguration camera(String serial, int views, boolean multiSd, UiStorageInfo... storages) {
        // Every field is set so that the configuration counts as a connected, supported camera;
        // the loopback address, port 8080 and user root are what the conversion test reads back
        // from the instruction.
        DeviceInfo.Builder info = new DeviceInfo.Builder().serialNumber(serial).modelName("SC-100")
                .address(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080)).username("root").password("pass")
                .firmwareVersion(Version.fromString("10.12")).bestSupportedVmd(VmdType.VMD3).productType(ProductType.CAMERA)
                .connectionStatus(ConnectionStatus.CONNECTED).isMultiSdCardDevice(multiSd).tiltOrientation(TiltOrientation.WALL);
        // Video source ids run from 0 to views - 1, so the view index passed to storageOf and to
        // getVideoSourceStorageDistribution equals the source's id.
        for (int i = 0; i < views; i++) {
            info.addVideoSource(new VideoSourceInfo(i, "View " + (i + 1), true));
        }
        SetupDeviceConfiguration config = new SetupDeviceConfiguration(info.build());
        // Storages are added in the order given; the priority test passes the recorder before the
        // SD card so that order alone can't explain the result.
        for (UiStorageInfo storage : storages) {
            config.addStorageInfo(storage);
        }
        return config;
    }

    /**
     * A recorder storage on loopback at port 8081, next to the camera's 8080.
     */
    private static UiStorageInfo recorder() {
        return UiStorageInfo.createNvrStorageInfo("0", "127.0.0.1", 8081, "root", "pass", null);
    }

    /**
     * A view without an entry and a view whose entry holds no storage both give null, so the tests
     * can assert "no storage" with a single assertNull.
     */
    private static StorageType storageOf(SetupDeviceConfiguration config, int view) {
        UiStorageInfo storage = config.getVideoSourceStorageDistribution().get(view);
        return storage == null || !storage.hasStorage() ? null : storage.getInstallationStorageInfo().getStorageType();
    }

    /** SD card before recorder before none; on a camera with several SD cards each card takes at most two selected views. */
    @Test
    public void storagePriorityAndDistribution() {
        // The recorder is added first, yet both views get the SD card: priority decides, and on a
        // camera that is not multi-SD one card serves every view.
        SetupDeviceConfiguration both = camera("S1", 2, false, recorder(), UiStorageInfo.createSdStorageInfo("SD_DISK"));
        assertEquals(StorageType.SD_CARD, storageOf(both, 0));
        assertEquals(StorageType.SD_CARD, storageOf(both, 1));
        assertEquals(StorageType.NVR, storageOf(camera("S2", 1, false, recorder()), 0));
        assertNull(storageOf(camera("S3", 1, false), 0));

        // Six views and two cards; views 0 to 4 are selected. Traced: 0 → SD_DISK, 1 → SD_DISK2, 2
        // → SD_DISK, 3 → SD_DISK2, then both cards hold two views, so view 4 gets an entry without
        // storage rather than the recorder.
        SetupDeviceConfiguration multi = camera("S4", 6, true, recorder(),
                UiStorageInfo.createSdStorageInfo("SD_DISK"), UiStorageInfo.createSdStorageInfo("SD_DISK2"));
        for (VideoSourceInfo view : multi.getDeviceInfo().getVideoSourceInfos().subList(0, 5)) {
            multi.selectVideoSource(view);
        }
        List<String> disks = new ArrayList<>();
        for (int view = 0; view < 5; view++) {
            UiStorageInfo storage = multi.getVideoSourceStorageDistribution().get(view);
            disks.add(storage.hasStorage() ? storage.getInstallationStorageInfo().getDiskId() : null);
        }
        assertEquals(Arrays.asList("SD_DISK", "SD_DISK2", "SD_DISK", "SD_DISK2", null), disks);
        // An unselected view gets no entry at all, unlike view 4, whose entry exists but holds no
        // storage.
        assertNull("an unselected view gets nothing", multi.getVideoSourceStorageDistribution().get(5));
    }

    /** Only selected views go to the installation, each with its storage; the wizard's tilt choice wins. */
    @Test
    public void configurationsConvertToInstructions() {
        // Three views, but only view 2 is selected below, so views 0 and 1 must be dropped from
        // the instruction.
        SetupDeviceConfiguration config = camera("ACCC8E0000D4", 3, false, recorder());
        config.selectVideoSource(config.getDeviceInfo().getVideoSourceInfos().get(2));
        // camera() set WALL; this later choice is what the instruction has to carry.
        config.setTiltOrientation(TiltOrientation.CEILING);
        DeviceInstallationInstruction instruction =
                DeviceInstallationInstructionConverter.convert(Collections.singletonList(config)).get(0);
        assertEquals("ACCC8E0000D4", instruction.getSerialNumber());
        assertEquals("127.0.0.1", instruction.getAddress());
        assertEquals(8080, instruction.getPort());
        assertEquals("root", instruction.getUsername());
        assertEquals(TiltOrientation.CEILING, instruction.getTiltOrientation());
        Map<Integer, InstallationVideoSource> views = instruction.getVideoSources();
        // Only key 2 is present: unselected views never reach the installation.
        assertEquals(Collections.singleton(2), views.keySet());
        assertEquals(StorageType.NVR, views.get(2).getStorageInfo().getStorageType());
        assertEquals(ProductType.CAMERA, instruction.getProductType());
    }

    /** At most 16 views can be selected over all discovered devices. */
    @Test
    public void selectionStopsAtSixteenViews() {
        // Nine plus eight is 17 views, one more than the cap of 16.
        SelectDevicesModel model = new SelectDevicesModel();
        model.addDiscoveredDevices(Arrays.asList(camera("S5", 9, false), camera("S6", 8, false)));
        List<UiVideoSource> views = new ArrayList<>();
        for (SetupDeviceConfiguration device : model.getDiscoveredDevices()) {
            views.addAll(SetupDeviceUtil.getAsUiVideoSources(device));
        }
        // The views are in discovery order, so the first 16 are the nine of S5 and seven of S6.
        for (UiVideoSource view : views.subList(0, 16)) {
            assertTrue(model.tryToggleDeviceSelection(view));
        }
        // The 17th view is refused at the cap. Toggling view 0 deselects it and frees a slot, so
        // view 16 is then accepted and the count stays 16.
        assertFalse(model.tryToggleDeviceSelection(views.get(16)));
        assertTrue(model.tryToggleDeviceSelection(views.get(0)));
        assertTrue(model.tryToggleDeviceSelection(views.get(16)));
        assertEquals(16, model.getNbrOfSelectedDevices());
    }

    private static MulticastDnsServiceInfo found(StandInCamera device) {
        return new MulticastDnsServiceInfo() {
            @Override
            public String getName() {
                return device.getParameter("Brand.ProdNbr");
            }

            @Override
            public InetAddress getAddress() {
                return InetAddress.getLoopbackAddress();
            }

            @Override
            public int getPort() {
                return device.getPort();
            }

            @Override
            public String getMacAddress() {
                return device.getParameter("Properties.System.SerialNumber");
            }
        };
    }

    /** A device whose root has the site password and whose ACCAdmin has the factory password. */
    private static StandInCamera device(StandInCamera.ProductType type, String serial) throws Exception {
        // root starts with the site password; root then adds ACCAdmin with the factory password to
        // the admin group, so both accounts can log in.
        StandInCamera device = new StandInCamera(type, serial, "SC-100", SITE_PASSWORD).start();
        SetupWizardTest.await(new PwdGrpClient().addUserAsync(new VapixDevice(device.getAddress(), device.getPort(), "root",
                SITE_PASSWORD, serial), new CancellationTokenSource().getToken(),
                new VapixUser("ACCAdmin", "pass", "users", Arrays.asList("admin"), null)));
        return device;
    }

    /**
     * Cameras are tried with root/pass, ACCAdmin/pass, ACCAdmin/site password, root/site password; recorders with
     * root/pass, root/site password, ACCAdmin/pass, ACCAdmin/site password; the first that works is kept.
     */
    @Test
    public void credentialsAreTriedInOrder() throws Exception {
        // Both accounts work on each device: the two orders pick different ones.
        try (StandInCamera camera = device(StandInCamera.ProductType.CAMERA, "ACCC8E0000E5");
             StandInCamera stranger = new StandInCamera(StandInCamera.ProductType.CAMERA, "ACCC8E0000E6", "SC-100", "other").start();
             StandInCamera recorder = device(StandInCamera.ProductType.NVR, "ACCC8E0000E7")) {
            // The stranger's root has the password "other", so none of the four pairs tried on
            // cameras can work for it.
            DiscoveryLoginManager login = new DiscoveryLoginManager();
            Map<String, MulticastDnsServiceInfo> cameras = Map.of("ACCC8E0000E5", found(camera), "ACCC8E0000E6", found(stranger));
            Map<String, SetupDeviceConfiguration> logins = SetupWizardTest.await(
                    login.loginToDevicesAsync(cameras, SITE_PASSWORD, new TaskCancellation()));
            PasswordAuthentication used = logins.get("ACCC8E0000E5").getDeviceInfo().getCredentials();
            // Camera order traced: root/pass fails because root has the site password, then
            // ACCAdmin/pass works and is kept, even though root with the site password would also
            // work.
            assertEquals("ACCAdmin", used.getUserName());
            assertEquals("pass", new String(used.getPassword()));
            assertEquals(ConnectionStatus.INVALID_CREDENTIALS, logins.get("ACCC8E0000E6").getDeviceInfo().getConnectionStatus());

            // Recorder order traced: root/pass fails, then root with the site password works and
            // is kept before ACCAdmin/pass is reached.
            VapixDevice nvr = SetupWizardTest.await(login.loginToNvrsAsync(Map.of("127.0.0.1", found(recorder)), SITE_PASSWORD,
                    new CancellationTokenSource().getToken())).get("127.0.0.1");
            assertEquals("root", nvr.getUsername());
            assertEquals(SITE_PASSWORD, nvr.getPassword());
            // An account that fails before one works is not counted as a failure for the recorder.
            assertTrue(login.getNvrLoginFailures().isEmpty());
        }
    }
}
