/*
 * Prepares per-device network-share storage on an NVR and divides its recording capacity evenly
 * among the shares. installStorage first lists the existing shares and reads the NVR's
 * capabilities in parallel, then checks both results and computes one quota for every share. Next,
 * on the continuation's thread and one request at a time, it updates the shares of connected
 * devices, then updates shares whose MAC matches no connected device, then creates shares for
 * connected devices that lack one. The storage info returned for each connected device is written
 * into the caller's deviceInstallationDataMap, keyed by MAC.
 */
package com.dortedex.acc.setup.installation.nvr;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.InstallationNetworkShareStorageInfo;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.device.share.NvrListedNetworkShareResponse;
import com.dortedex.lib.vapix3.nvr.device.share.NvrNetworkShareClient;
import com.dortedex.lib.vapix3.nvr.system.NvrSystemCapabilitiesResponse;
import com.dortedex.lib.vapix3.nvr.system.NvrSystemClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NvrStorageInstallation {
    private NvrPreparation nvrPreparation;
    private NvrNetworkShareClient nvrNetworkShareClient;
    private NvrSystemClient nvrSystemClient;

    /**
     * Builds fresh clients; the other constructor takes them ready-made.
     */
    public NvrStorageInstallation() {
        this(new NvrPreparation(), new NvrNetworkShareClient(), new NvrSystemClient());
    }

    /**
     * Initializes a new Nvr Storage Installer object.
     */
    public NvrStorageInstallation(NvrPreparation nvrPreparation, NvrNetworkShareClient nvrNetworkShareClient, NvrSystemClient nvrSystemClient) {
        this.nvrPreparation = nvrPreparation;
        this.nvrNetworkShareClient = nvrNetworkShareClient;
        this.nvrSystemClient = nvrSystemClient;
    }

    /**
     * Prepares network shares and storage for the devices to be connected to the nvr.
     * @param nvrInstruction the nvr installation instructions, with the devices to be created on the nvr.
     * @param nvrCredentials the nvr credentials to use for the requests to the nvr.
     * @param nvrIpv6LinkLocalAddress the nvr ipv6 link local address to use for retrieving the storage.
     * @param ct cancellation token.
     * @return task for creating network shares.
     */
    public Task<Void> installStorage(final Map<String, DeviceInstallationData> deviceInstallationDataMap,
            final NvrDeviceInstallationInstruction nvrInstruction, final VapixDevice nvrCredentials, final String nvrIpv6LinkLocalAddress,
            final CancellationToken ct) {
        AxisLog.d("Listing all existing network shares on the nvr :" + nvrCredentials.getAddress());
        // Both requests are started before either is awaited, so they run at the same time.
        final Task<List<NvrListedNetworkShareResponse>> listTask = nvrNetworkShareClient.listNetworkSharesAsync(nvrCredentials, ct);
        AxisLog.d("Getting the capabilities of the nvr :" + nvrCredentials.getAddress());
        final Task<NvrSystemCapabilitiesResponse> nvrCapabilitiesTask = nvrSystemClient.getCapabilitiesAsync(nvrCredentials, ct);

        Collection<Task<?>> taskLists = new ArrayList<>();
        taskLists.add(listTask);
        taskLists.add(nvrCapabilitiesTask);

        // whenAll waits until both requests finish, whether or not they failed, so the
        // continuation checks each task on its own.
        return Task.whenAll(taskLists).continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                // This check must run before calculateQuota, which calls getResult on both tasks
                // and divides by the share count. A throw here faults the task that
                // continueWithTask returns, before the error-translating continuation below is
                // attached.
                handleAnyOccurredError(nvrInstruction, listTask, nvrCapabilitiesTask);

                int quota = calculateQuota(nvrInstruction, listTask, nvrCapabilitiesTask);

                Task<Void> sharesTask;
                // waitForNvrTask reports a failed request as a RuntimeException wrapping its
                // error. The catch unwraps it: if the cause is an Exception, that cause becomes
                // the task error, otherwise the RuntimeException itself does. An
                // InterruptedException is not caught here and leaves then() as a fault.
                try {
                    sharesTask = addAndUpdateNetworkShares(nvrInstruction, nvrCredentials, nvrIpv6LinkLocalAddress, deviceInstallationDataMap,
                            listTask.getResult(), quota, ct);
                } catch (RuntimeException e) {
                    sharesTask = Task.forError(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
                }
                // Any failure of sharesTask reaches createException as the root cause of the
                // storage-setup NvrInstallationException.
                return sharesTask.continueWith(new TranslateErrorContinuation<NvrInstallationException>(NvrInstallationException.class) {
                    @Override
                    protected NvrInstallationException createException(Exception rootCause) {
                        return new NvrInstallationException("Failed to setup storage on the nvr", rootCause);
                    }
                });

            }
        });
    }

    /**
     * Creates a share for one device. A preparation fault becomes an NvrInstallationException
     * whose message adds the original message and keeps the original error as its cause. A success
     * passes through unchanged.
     */
    private Task<InstallationNetworkShareStorageInfo> installDeviceOnNvr(VapixDevice nvrDevice, String nvrIpv6LinkLocalAddress, final String serialNumber, int quota, CancellationToken ct) {
        return nvrPreparation.prepareDeviceOnNvrAsync(nvrDevice, nvrIpv6LinkLocalAddress, serialNumber, quota, ct).continueWithTask(new Continuation<InstallationNetworkShareStorageInfo, Task<InstallationNetworkShareStorageInfo>>() {
            @Override
            public Task<InstallationNetworkShareStorageInfo> then(Task<InstallationNetworkShareStorageInfo> task) throws Exception {
                if (task.isFaulted()) {
                    throw new NvrInstallationException("Nvr installation failed: " + task.getError().getMessage(), task.getError());
                }

                return task;
            }
        });
    }

    /**
     * Same fault wrapping as installDeviceOnNvr, but it updates an existing share at its known
     * path with the new quota.
     */
    private Task<InstallationNetworkShareStorageInfo> updateNetworkShareOnNvr(VapixDevice nvrDevice, String nvrIpv6LinkLocalAddress, String serialNumber, String sharePath, int quota, CancellationToken ct) {
        return nvrPreparation.prepareUpdateNetworkShareOnNvrAsync(nvrDevice, nvrIpv6LinkLocalAddress, serialNumber, sharePath, quota, ct).continueWithTask(new Continuation<InstallationNetworkShareStorageInfo, Task<InstallationNetworkShareStorageInfo>>() {
            @Override
            public Task<InstallationNetworkShareStorageInfo> then(Task<InstallationNetworkShareStorageInfo> task) throws Exception {
                if (task.isFaulted()) {
                    throw new NvrInstallationException("Nvr installation failed: " + task.getError().getMessage(), task.getError());
                }

                return task;
            }
        });
    }

    /**
     * Overload with no address or share path, used for shares whose MAC is not among the connected
     * devices. It yields no storage info to record.
     */
    private Task<Void> updateNetworkShareOnNvr(VapixDevice nvrDevice, String serialNumber, int quota, CancellationToken ct) {
        return nvrPreparation.prepareUpdateNetworkShareOnNvrAsync(nvrDevice, serialNumber, quota, ct).continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                if (task.isFaulted()) {
                    throw new NvrInstallationException("Nvr installation failed: " + task.getError().getMessage(), task.getError());
                }

                return task;
            }
        });
    }


    /**
     * Runs every request in sequence and blocks on each one, so any failure comes out as a thrown
     * exception, not as a faulted return value.
     */
    private Task<Void> addAndUpdateNetworkShares(final NvrDeviceInstallationInstruction nvrDevice, VapixDevice nvrCredentials,
            final String nvrIpv6LinkLocalAddress, Map<String, DeviceInstallationData> deviceInstallationDataMap,
            List<NvrListedNetworkShareResponse> listedNetworkShareResponseList, int newQuota, final CancellationToken ct) throws InterruptedException {
        // Keyed by MAC; if two listed shares have the same MAC, the later one replaces the
        // earlier.
        Map<String, NvrListedNetworkShareResponse> networkSharesMacs = new HashMap<>();

        for (NvrListedNetworkShareResponse networkShareResponse : listedNetworkShareResponseList) {
            networkSharesMacs.put(networkShareResponse.getMac(), networkShareResponse);
        }

        List<String> connectedDevices = nvrDevice.getConnectedDevices();
        List<String> devicesToAddNetworkShares = new ArrayList<>();
        for (String deviceMac : connectedDevices) {
            // Removing the entry means that after the loop the map holds only shares with no
            // connected device. If a MAC appears twice in the connected list, the second lookup
            // finds nothing and that device lands in the create list.
            NvrListedNetworkShareResponse networkShare = networkSharesMacs.remove(deviceMac);
            if (networkShare != null) {
                Task<Void> updateNetworkShareTask = updateNetworkSharesAsync(nvrCredentials, nvrIpv6LinkLocalAddress, deviceMac, networkShare, deviceInstallationDataMap, newQuota, ct);
                waitForNvrTask(updateNetworkShareTask);
            } else {
                devicesToAddNetworkShares.add(deviceMac);
            }
        }

        // Network shares that doesn't have a device connected to the nvr needs to be updated with the new quota
        for (Map.Entry<String, NvrListedNetworkShareResponse> networkShareMac : networkSharesMacs.entrySet()) {
            AxisLog.d("Updating network share for device: " + networkShareMac.getKey());

            Task<Void> updateNetworkShareTask = updateNetworkShareOnNvr(nvrCredentials, networkShareMac.getKey(), newQuota, ct);
            waitForNvrTask(updateNetworkShareTask);

            AxisLog.d("Finished adding network share for device: " + networkShareMac.getKey());
        }

        // Creation runs last, after every existing share has received the new quota.
        addNetworkShares(nvrCredentials, nvrIpv6LinkLocalAddress, devicesToAddNetworkShares, deviceInstallationDataMap, newQuota, ct);

        // All work is already done by this point, so a completed task is returned.
        return Task.forResult(null);
    }

    private void addNetworkShares(VapixDevice nvrCredentials, String nvrIpv6LinkLocalAddress, List<String> devicesToAdd,
            Map<String, DeviceInstallationData> deviceInstallationDataMap, int quota, CancellationToken ct)
            throws InterruptedException {
        // Sequential: the first failing device stops the loop, devices after it are not attempted,
        // and shares created before it stay in place.
        for (final String deviceMac : devicesToAdd) {
            AxisLog.d("Creating network share for device: " + deviceMac);

            Task<Void> addNetworkShareTask =
                    installDeviceOnNvr(nvrCredentials, nvrIpv6LinkLocalAddress, deviceMac, quota, ct).onSuccess(new Continuation<InstallationNetworkShareStorageInfo, Void>() {
                        @Override
                        public Void then(Task<InstallationNetworkShareStorageInfo> task) throws Exception {
                            addNetworkShareInfo(deviceInstallationDataMap, deviceMac, task.getResult());

                            AxisLog.d("Finished adding network share for device: " + deviceMac + ". With result: " + task.getResult());

                            return null;
                        }
                    });

            waitForNvrTask(addNetworkShareTask);
        }
    }

    /**
     * Returns the chain without waiting; the caller blocks on it. On success it records the
     * returned storage info for deviceMac.
     */
    private Task<Void> updateNetworkSharesAsync(VapixDevice nvrCredentials, String nvrIpv6LinkLocalAddress, final String deviceMac,
            final NvrListedNetworkShareResponse networkShare, final Map<String, DeviceInstallationData> deviceInstallationDataMap,
            int quota, final CancellationToken ct) {
        AxisLog.d("Updating network share for device: " + networkShare.getMac());

        return updateNetworkShareOnNvr(nvrCredentials, nvrIpv6LinkLocalAddress, deviceMac, networkShare.getSharePath(), quota, ct)
                .onSuccess(new Continuation<InstallationNetworkShareStorageInfo, Void>() {
                    @Override
                    public Void then(Task<InstallationNetworkShareStorageInfo> task) throws Exception {
                        addNetworkShareInfo(deviceInstallationDataMap, deviceMac, task.getResult());

                        AxisLog.d("Finished updating network share for device: " + networkShare.getMac() + ". With result: " + task.getResult());

                        return null;
                    }
                });
    }

    /**
     * Synchronized on this instance. The map must hold an entry for deviceMac; otherwise get
     * returns null and the call throws NullPointerException.
     */
    private synchronized void addNetworkShareInfo(Map<String, DeviceInstallationData> deviceInstallationDataMap,
            String deviceMac, InstallationNetworkShareStorageInfo storageInfo) {
        deviceInstallationDataMap.get(deviceMac).setNetworkShareStorageInfo(storageInfo);
    }

    /**
     * Example: capacity 1000 with a share count of 3 gives 333, because integer division
     * truncates. A nonzero divisor relies on handleAnyOccurredError having run first.
     */
    private int calculateQuota(NvrDeviceInstallationInstruction nvrDevice,
            Task<List<NvrListedNetworkShareResponse>> listTask, Task<NvrSystemCapabilitiesResponse> nvrCapabilitiesTask) {
        int recordingCapacity = nvrCapabilitiesTask.getResult().getRecordingCapacity();
        int nbrOfDevices = getNbrOfNetworkSharesOnNvr(listTask.getResult(), nvrDevice.getConnectedDevices(), nvrCapabilitiesTask.getResult());
        int quota = recordingCapacity / nbrOfDevices;

        AxisLog.d("The total number of existing network shares and soon to be created network shares on the nvr is: " + nbrOfDevices);
        AxisLog.d("New network share quota is: " + quota);

        return quota;
    }

    private void handleAnyOccurredError(NvrDeviceInstallationInstruction nvrDevice, Task<List<NvrListedNetworkShareResponse>> listTask,
            Task<NvrSystemCapabilitiesResponse> nvrCapabilitiesTask) throws NvrInstallationException {
        // Fault and cancellation are tested before getResult, so a null result is reached only for
        // a task that completed normally.
        if (listTask.isFaulted() || listTask.isCancelled() || listTask.getResult() == null) {
            throw new NvrInstallationException("List network shares request failed, can't calculate new quota.");
        } else if (nvrCapabilitiesTask.isFaulted() || nvrCapabilitiesTask.isCancelled() || nvrCapabilitiesTask.getResult() == null) {
            throw new NvrInstallationException("Get capabilities request failed, can't calculate new quota.");
        }

        NvrSystemCapabilitiesResponse nvrCapabilities = nvrCapabilitiesTask.getResult();
        int recordingCapacity = nvrCapabilities.getRecordingCapacity();
        // A zero or negative capacity would give a useless quota, so it is rejected before any
        // share is touched.
        if (recordingCapacity <= 0) {
            throw new NvrInstallationException("Recording capacity wasn't big enough to calculate quota. Capacity was: " + recordingCapacity);
        }

        // The count is zero when there are no listed shares and no connected devices, or when the
        // NVR reports a maximum of zero devices.
        if (getNbrOfNetworkSharesOnNvr(listTask.getResult(), nvrDevice.getConnectedDevices(), nvrCapabilities) == 0) {
            throw new NvrInstallationException("There are no devices to calculate quota for.");
        }
    }

    /**
     * Counts the shares once the installation is done: existing shares plus connected devices with
     * no share yet, capped at the NVR's device maximum.
     */
    private int getNbrOfNetworkSharesOnNvr(List<NvrListedNetworkShareResponse> networkSharesOnNvr, List<String> nvrConnectedDevices, NvrSystemCapabilitiesResponse nvrCapabilities) {
        // How many of the nvr connected devices don't have a network share connected to their mac.
        int nbrOfDevicesWithoutNetworkShare = 0;
        for (String deviceMac : nvrConnectedDevices) {
            // Each connected device scans the whole share list, so the cost is devices times
            // shares.
            if (!isAnyNetworkShareConnectedToDevice(networkSharesOnNvr, deviceMac)) {
                nbrOfDevicesWithoutNetworkShare++;
            }
        }

        int totalNbrOfDevices = networkSharesOnNvr.size() + nbrOfDevicesWithoutNetworkShare;

        // Example: 3 existing shares and connected devices A, B, C, D, where A and B already have
        // shares, give 3 + 2 = 5; with a maximum of 4 the result is 4.
        return Math.min(totalNbrOfDevices, nvrCapabilities.getMaxNbrOfDevices());
    }

    private static boolean isAnyNetworkShareConnectedToDevice(List<NvrListedNetworkShareResponse> networkSharesOnNvr, String deviceMac) {
        for (NvrListedNetworkShareResponse networkShare : networkSharesOnNvr) {
            // The comparison is an exact string match called on deviceMac, so a null device MAC
            // would throw.
            if (deviceMac.equals(networkShare.getMac())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Blocks the calling thread until the task completes; an interrupt is thrown as
     * InterruptedException. A faulted task is thrown as a RuntimeException carrying its error.
     */
    private void waitForNvrTask(Task<Void> task) throws InterruptedException {
        // Waits until the task finishes in any way, including cancellation, which is not turned
        // into an exception here.
        task.waitForCompletion();
        if (task.isFaulted()) {
            throw new RuntimeException(task.getError());
        }
    }
}
