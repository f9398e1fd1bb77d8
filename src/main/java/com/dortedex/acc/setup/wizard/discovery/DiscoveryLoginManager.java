/*
 * Logs in to devices and NVRs found by multicast DNS by trying a fixed order of user name and
 * password pairs, then gathers what setup needs. For each device, loginToDevicesAsync chains a
 * credential check, an unlock-and-retry for locked devices, a parameter fetch and a disk listing
 * into one task that always ends with a SetupDeviceConfiguration, whether it succeeded or failed.
 * It then merges those into a map keyed by serial number. loginToNvrsAsync tries credentials one
 * after another per NVR and keeps working logins by address. It records addresses where every pair
 * failed in a shared set that getNvrLoginFailures exposes.
 */
package com.dortedex.acc.setup.wizard.discovery;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.discovery.MulticastDnsServiceInfo;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.CredentialsVerifier;
import com.dortedex.acc.setup.vmd.VmdSupport;
import com.dortedex.acc.setup.vmd.VmdType;
import com.dortedex.acc.setup.wizard.UnlockDeviceManager;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.DeviceInfoParser;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.LockedDeviceVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.nvr.network.NvrIpv4Configuration;
import com.dortedex.lib.vapix3.nvr.network.NvrNetworkClient;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiscoveryLoginManager {

    /**
     * Each device's token source cancels itself this many milliseconds after its chain is built,
     * covering unlock, retry, parameter and disk calls alike.
     */
    private static final int LOGIN_TIMEOUT_MILLIS = 20000;
    private static final char[] DEFAULT_PASS = "pass".toCharArray();
    private static final String ROOT_USER_NAME = "root";
    private static final String ACCADMIN_USER_NAME = "ACCAdmin";
    /**
     * An IPv4 address with this prefix is link-local, and after a successful NVR login it is
     * swapped for a configured address when one is known.
     */
    private static final String IPV4_LINK_LOCAL_ADDRESS_START = "169.254.";
    /**
     * Written from NVR login continuations, so it is synchronized. It is cleared at the start of
     * each loginToNvrsAsync call, so it reflects only the latest run.
     */
    private final Set<String> nvrLoginFailureAddresses = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Disks whose id starts with this prefix count as SD cards.
     */
    private static final String SD_DISK = "SD_DISK";

    /**
     * Union of the names needed by DeviceInfoParser and VmdSupport, so one parameter request per
     * device serves both.
     */
    private static final Set<String> vapixParameters;

    static {
        Set<String> params = new HashSet<>();
        params.addAll(DeviceInfoParser.DEVICE_INFO_PARAMETERS);
        params.addAll(VmdSupport.VMD_TYPE_PARAMETERS);
        vapixParameters = Collections.unmodifiableSet(params);
    }

    private ParamClient paramClient;
    private DisksClient disksClient;
    private NvrNetworkClient nvrNetworkClient;

    public DiscoveryLoginManager(
            ParamClient paramClient,
            DisksClient disksClient,
            NvrNetworkClient nvrNetworkClient) {
        this.paramClient = paramClient;
        this.disksClient = disksClient;
        this.nvrNetworkClient = nvrNetworkClient;
    }

    /**
     * Builds default clients; the other constructor takes the three clients from the caller.
     */
    public DiscoveryLoginManager() {
        this(new ParamClient(), new DisksClient(), new NvrNetworkClient());
    }

    /**
     * Starts one login chain per discovered device and returns a map from serial number to
     * configuration. Failed devices appear as error configurations rather than being dropped, so
     * the map has one entry per distinct key.
     */
    public Task<Map<String, SetupDeviceConfiguration>> loginToDevicesAsync(
            final Map<String, MulticastDnsServiceInfo> discoveredDevices,
            final String userProvidedPassword,
            final TaskCancellation taskCancellation) {

        final List<Task<SetupDeviceConfiguration>> allLoginTasks = new ArrayList<>();
        final CredentialsVerifier verifier = new CredentialsVerifier();

        for (Map.Entry<String, MulticastDnsServiceInfo> deviceEntry : discoveredDevices.entrySet()) {
            // A separate token source per device lets the timeout cancel one slow device without
            // touching the others, while the external cancellation still reaches all of them.
            CancellationTokenSource cts = new CancellationTokenSource();
            setupExternalCancellation(taskCancellation, cts);
            cts.cancelAfter(LOGIN_TIMEOUT_MILLIS);
            final CancellationToken ct = cts.getToken();

            final MulticastDnsServiceInfo serviceInfo = deviceEntry.getValue();
            final InetSocketAddress address = new InetSocketAddress(serviceInfo.getAddress(), serviceInfo.getPort());

            // Steps after the login return Void, so these holders pass the device, parameters and
            // disks forward to the final step.
            final Capture<VapixDevice> vapixDevice = new Capture<>();
            final Capture<Map<String, String>> vapixParameters = new Capture<>();
            final Capture<Collection<VapixDisk>> vapixDisks = new Capture<>();

            Task<SetupDeviceConfiguration> setupDeviceConfigurationTask =
                    verifier.verifyCredentialsAsync(generateCredentials(userProvidedPassword), address, ct, serviceInfo.getMacAddress())
                    .continueWithTask(new Continuation<PasswordAuthentication, Task<PasswordAuthentication>>() {
                        @Override
                        public Task<PasswordAuthentication> then(Task<PasswordAuthentication> task) {
                            // Only a locked-device error triggers an unlock. A success or any
                            // other error passes through unchanged, so the onSuccess steps below
                            // are skipped and the final continueWith handles it.
                            if (task.getError() instanceof LockedDeviceVapixException) {
                                return UnlockDeviceManager
                                        .unlockDevice(address.getAddress().getHostAddress(), serviceInfo.getPort(), ct)
                                        .continueWithTask(new Continuation<Void, Task<PasswordAuthentication>>() {
                                            @Override
                                            public Task<PasswordAuthentication> then(Task<Void> task) {
                                                // The retry runs whether or not the unlock task
                                                // succeeded, using a fresh list of the same
                                                // credential pairs.
                                                return verifier
                                                        .verifyCredentialsAsync(generateCredentials(userProvidedPassword), address, ct,
                                                                serviceInfo.getMacAddress());
                                            }
                                        });
                            } else {
                                return task;
                            }
                        }
                    })
                    .onSuccess(new Continuation<PasswordAuthentication, Void>() {
                        @Override
                        public Void then(Task<PasswordAuthentication> task) {
                            // The pair the verifier accepted becomes the login for every later
                            // request to this device.
                            PasswordAuthentication authentication = task.getResult();
                            String userName = authentication.getUserName();
                            String password = new String(authentication.getPassword());
                            vapixDevice.set(new VapixDevice(address.getAddress().getHostAddress(),
                                    address.getPort(), userName, password, serviceInfo.getMacAddress()));
                            return null;
                        }
                    })
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) {
                            // Asks for the combined parameter set in one call; a failure here
                            // skips the disk listing and configuration steps.
                            return paramClient.getParametersAsync(vapixDevice.get(), ct, DiscoveryLoginManager.vapixParameters)
                                    .onSuccess(new Continuation<Map<String, String>, Void>() {
                                        @Override
                                        public Void then(Task<Map<String, String>> task) {
                                            vapixParameters.set(task.getResult());
                                            return null;
                                        }
                                    });
                        }
                    })
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            return disksClient.listDisksAsync(vapixDevice.get(), ct)
                                    .onSuccess(new Continuation<Collection<VapixDisk>, Void>() {
                                        @Override
                                        public Void then(Task<Collection<VapixDisk>> task) {
                                            vapixDisks.set(task.getResult());
                                            return null;
                                        }
                                    });
                        }
                    })
                    .onSuccess(new Continuation<Void, SetupDeviceConfiguration>() {
                        @Override
                        public SetupDeviceConfiguration then(Task<Void> task) {
                            // Example: disks with ids "SD_DISK" and "SD_DISK2" give a count of 2
                            // and mark the device multi-SD, while a single SD disk gives false.
                            int sdDiskCount = 0;
                            for (VapixDisk disk : vapixDisks.get()) {
                                if (isSdDisk(disk)) {
                                    ++sdDiskCount;
                                }
                            }
                            return createSetupDeviceConfiguration(vapixDevice.get(), sdDiskCount > 1, vapixParameters.get());
                        }
                    })
                    .continueWith(new Continuation<SetupDeviceConfiguration, SetupDeviceConfiguration>() {
                        @Override
                        public SetupDeviceConfiguration then(Task<SetupDeviceConfiguration> task) throws Exception {
                            // Runs after success, fault or cancellation alike. A cancelled chain
                            // has neither a result nor an error, so it becomes a DISCONNECTED
                            // configuration.
                            if (task.getResult() != null) {
                                return task.getResult();
                            }
                            Exception exception = task.getError();
                            String macAddress = serviceInfo.getMacAddress();
                            // Without a MAC address the service name stands in as the serial
                            // number key of the error configuration.
                            if (TextUtils.isEmpty(macAddress)) {
                                macAddress = serviceInfo.getName();
                            }
                            return createErrorSetupDeviceConfigurationOnError(macAddress, address, exception);
                        }
                    });
            allLoginTasks.add(setupDeviceConfigurationTask);
        }

        // Each chain ends in continueWith, so the combined task waits for every device. The map is
        // built from the individual tasks rather than from the combined result.
        return Task.whenAllResult(allLoginTasks)
                .continueWith(new Continuation<List<SetupDeviceConfiguration>, Map<String, SetupDeviceConfiguration>>() {
                    @Override
                    public Map<String, SetupDeviceConfiguration> then(Task<List<SetupDeviceConfiguration>> task) throws Exception {
                        return createSetupDeviceConfigurationsList(allLoginTasks);
                    }
                });
    }

    /**
     * Uses the caller's token for every NVR, with no per-NVR timeout. Addresses with no working
     * pair are left out of the result and added to the failure set.
     */
    public Task<Map<String, VapixDevice>> loginToNvrsAsync(
            Map<String, MulticastDnsServiceInfo> discoveredNvrs,
            String userProvidedPassword,
            CancellationToken ct) {

        final List<Task<VapixDevice>> allLoginTasks = new ArrayList<>();
        nvrLoginFailureAddresses.clear();

        for (Map.Entry<String, MulticastDnsServiceInfo> nvrDevice : discoveredNvrs.entrySet()) {

            MulticastDnsServiceInfo serviceInfo = nvrDevice.getValue();
            String nvrAddress = serviceInfo.getAddress().getHostAddress();
            AxisLog.d("Found NVR at " + nvrAddress + ":" + serviceInfo.getPort());

            // Each NVR gets its own four-entry credential list, which verifyCredentials consumes
            // as it goes.
            allLoginTasks.add(
                    verifyCredentials(
                            createLoginCredentials(
                                    nvrAddress, serviceInfo.getPort(), userProvidedPassword, serviceInfo.getMacAddress()), ct));
        }

        return Task.whenAllResult(allLoginTasks)
                .continueWith(new Continuation<List<VapixDevice>, Map<String, VapixDevice>>() {
                    @Override
                    public Map<String, VapixDevice> then(Task<List<VapixDevice>> task) {
                        // A fault in any NVR chain yields an empty map, even if other NVRs logged
                        // in.
                        if (task.isFaulted()) {
                            return Collections.emptyMap();
                        }
                        List<VapixDevice> deviceLoginResult = task.getResult();
                        Map<String, VapixDevice> successfulNvrLogins = new HashMap<>();

                        for (VapixDevice nvrLoginDevice : deviceLoginResult) {
                            if (nvrLoginDevice != null) {
                                // Keyed by the device address, which may already be the
                                // replacement for a link-local address.
                                successfulNvrLogins.put(nvrLoginDevice.getAddress(), nvrLoginDevice);
                            }
                        }

                        return successfulNvrLogins;
                    }
                });
    }

    /**
     * A read-only view of the live set, so it reflects later additions and the clear made by the
     * next NVR login run.
     */
    public Set<String> getNvrLoginFailures() {
        return Collections.unmodifiableSet(nvrLoginFailureAddresses);
    }

    /**
     * Adds one listener per call, one for each device, so a single external cancel fires every
     * device's source.
     */
    private void setupExternalCancellation(TaskCancellation taskCancellation, final CancellationTokenSource cts) {
        taskCancellation.addListener(new TaskCancellation.OnCancelListener() {
            @Override
            public void onCancel() {
                cts.cancel();
            }
        });
    }

    /**
     * Keys are serial numbers, or the MAC or service name for error entries. Tasks are read in
     * list order, so a later task with the same key replaces an earlier one.
     */
    private Map<String, SetupDeviceConfiguration> createSetupDeviceConfigurationsList(List<Task<SetupDeviceConfiguration>> allLoginTasks) {

        Map<String, SetupDeviceConfiguration> setupDeviceConfigurations = new HashMap<>();

        for (Task<SetupDeviceConfiguration> setupTask : allLoginTasks) {
            SetupDeviceConfiguration setupDeviceConfiguration = setupTask.getResult();
            setupDeviceConfigurations.put(
                    setupDeviceConfiguration.getDeviceInfo().getSerialNumber(), setupDeviceConfiguration);
        }
        return setupDeviceConfigurations;
    }

    private SetupDeviceConfiguration createSetupDeviceConfiguration(
            VapixDevice vapixDevice, boolean isMultiSdCardDevice, Map<String, String> vapixParams) {

        AxisLog.d("Creating device info.");
        VmdType bestSupportedVmdType = getBestSupportedVmdType(vapixParams);

        DeviceInfo deviceInfo = DeviceInfoParser.parseDeviceInfo(vapixParams, vapixDevice, bestSupportedVmdType, isMultiSdCardDevice);

        AxisLog.d("DeviceInfo was created.");
        return new SetupDeviceConfiguration(deviceInfo);
    }

    /**
     * A malformed parameter response falls back to VmdType.UNKNOWN instead of failing the device's
     * login.
     */
    private VmdType getBestSupportedVmdType(Map<String, String> vapixParams) {
        VmdType bestSupportedVmdType;
        try {
            bestSupportedVmdType = new VmdSupport().getBestSupportedVmdType(vapixParams);
        } catch (InvalidServerResponseVapixException e) {
            bestSupportedVmdType = VmdType.UNKNOWN;
        }
        return bestSupportedVmdType;
    }

    private SetupDeviceConfiguration createErrorSetupDeviceConfigurationOnError(String macAddress,
                                                                                InetSocketAddress address,
                                                                                Exception exception) {

        ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;

        // Only a wrong-credentials error is reported as INVALID_CREDENTIALS; any other error, or
        // none, is reported as DISCONNECTED.
        if (exception != null && exception instanceof InvalidCredentialsVapixException) {
            connectionStatus = ConnectionStatus.INVALID_CREDENTIALS;
        }

        return new SetupDeviceConfiguration(new DeviceInfo.Builder()
                .serialNumber(macAddress)
                .address(address)
                .connectionStatus(connectionStatus)
                .build()
        );
    }

    /**
     * Order is root and ACCAdmin with the default password first, then ACCAdmin and root with the
     * user's password. userPassword must be non-null because toCharArray is called on it.
     */
    private List<PasswordAuthentication> generateCredentials(String userPassword) {
        List<PasswordAuthentication> authentications = new ArrayList<>();
        authentications.add(new PasswordAuthentication(ROOT_USER_NAME, DEFAULT_PASS));
        authentications.add(new PasswordAuthentication(ACCADMIN_USER_NAME, DEFAULT_PASS));
        authentications.add(new PasswordAuthentication(ACCADMIN_USER_NAME, userPassword.toCharArray()));
        authentications.add(new PasswordAuthentication(ROOT_USER_NAME, userPassword.toCharArray()));
        return authentications;
    }

    private boolean isSdDisk(VapixDisk disk) {
        String diskId = disk.getId();
        // A disk with a null id is never counted as an SD card.
        return diskId != null && diskId.startsWith(SD_DISK);
    }

    /**
     * The order here differs from generateCredentials: root default, root user password, ACCAdmin
     * default, ACCAdmin user password. The list is mutable because verifyCredentials removes from
     * it.
     */
    private List<VapixDevice> createLoginCredentials(String nvrAddress,
                                                     int nvrPort,
                                                     String userProvidedPassword,
                                                     String serialNumber) {
        List<VapixDevice> loginCredentials = new ArrayList<>();
        loginCredentials.add(new VapixDevice(nvrAddress, nvrPort, ROOT_USER_NAME, new String(DEFAULT_PASS), serialNumber));
        loginCredentials.add(new VapixDevice(nvrAddress, nvrPort, ROOT_USER_NAME, userProvidedPassword, serialNumber));
        loginCredentials.add(new VapixDevice(nvrAddress, nvrPort, ACCADMIN_USER_NAME, new String(DEFAULT_PASS), serialNumber));
        loginCredentials.add(new VapixDevice(nvrAddress, nvrPort, ACCADMIN_USER_NAME, userProvidedPassword, serialNumber));
        return loginCredentials;
    }

    /**
     * Tries the head of the list. If that call faults, it recurses on the rest and waits for the
     * result, so at most four attempts run in sequence per NVR.
     */
    private Task<VapixDevice> verifyCredentials(final List<VapixDevice> loginCredentials, final CancellationToken ct) {
        // Each attempt consumes one entry of the shared list. The first call never sees an empty
        // list because createLoginCredentials always supplies four entries.
        final VapixDevice vapixDevice = loginCredentials.remove(0);
        AxisLog.v("Logging in on nvr with username: " + vapixDevice.getUsername());
        return nvrNetworkClient.getNvrIpv4ConfigurationAsync(vapixDevice, ct)
                .continueWith(new Continuation<NvrIpv4Configuration, VapixDevice>() {
                    @Override
                    public VapixDevice then(Task<NvrIpv4Configuration> task) throws Exception {
                        // A faulted configuration request moves on to the next pair. With none
                        // left, the address is recorded as a failure and null marks this NVR as
                        // not logged in.
                        if (task.isFaulted()) {
                            if (!loginCredentials.isEmpty()) {
                                AxisLog.d("Logging on nvr with username: " + vapixDevice.getUsername() + " failed! Testing with next credentials.");
                                Task<VapixDevice> verifyTask = verifyCredentials(loginCredentials, ct);
                                // Blocks this continuation until the remaining attempts finish, so
                                // the outer task completes with the final outcome.
                                verifyTask.waitForCompletion();
                                return verifyTask.getResult();
                            } else {
                                AxisLog.d("All nvr login attempts failed! Last credentials was: " + vapixDevice.getUsername());
                                nvrLoginFailureAddresses.add(vapixDevice.getAddress());// All credentials failed, remember the address as a login failure
                                return null;
                            }
                        } else {
                            AxisLog.d("Logging on nvr with username: " + vapixDevice.getUsername() + " was successful!");

                            if (!vapixDevice.getAddress().startsWith(IPV4_LINK_LOCAL_ADDRESS_START)) {
                                return vapixDevice; // Do not need the IPv4 info
                            } else {
                                NvrIpv4Configuration ipv4Configuration = task.getResult();
                                String address = ipv4Configuration.getIpv4Address();
                                if (address == null) {
                                    AxisLog.d("Only NVR link local address is available");
                                    return vapixDevice; // No non-link local address is known, so use the link-local one
                                } else { // Found a non-link local address, use it
                                    AxisLog.d("Replacing NVR Link local address " + vapixDevice.getAddress() + " with: " + address);
                                    // A new device keeps the port, the working credentials and the
                                    // serial number, and changes only the address.
                                    return new VapixDevice(address, vapixDevice.getPort(), vapixDevice.getUsername(), vapixDevice.getPassword(),
                                            vapixDevice.getSerialNumber());
                                }
                            }
                        }
                    }
                });
    }
}
