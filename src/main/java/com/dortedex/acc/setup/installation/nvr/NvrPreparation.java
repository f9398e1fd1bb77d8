/*
 * Sets up storage for one camera on an NVR through the NVR's device and network-share clients,
 * returning what the camera needs to use that share. For a new camera, the NVR device entry is
 * created first, then a network share with the given quota is added. The share path and
 * credentials from that response are packed into an InstallationNetworkShareStorageInfo with a
 * fixed nice name. For an existing share, one overload updates it with freshly generated
 * credentials, and another updates only the description and quota. Each chain turns a faulted step
 * into an NvrInstallationException carrying the error's message.
 */
package com.dortedex.acc.setup.installation.nvr;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.InstallationNetworkShareStorageInfo;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.NvrCredentialsHelper;
import com.dortedex.lib.vapix3.nvr.device.NvrDeviceClient;
import com.dortedex.lib.vapix3.nvr.device.share.NvrAddedNetworkShareResponse;
import com.dortedex.lib.vapix3.nvr.device.share.NvrNetworkShareClient;

class NvrPreparation {

    /**
     * Nice name placed in every storage info built here; the description below is sent with every
     * create, add and update request.
     */
    private static final String DEFAULT_NICE_NAME = "ACC_Share";
    private static final String DEFAULT_DESCRIPTION = "Created by AXIS Companion Android app";

    private NvrDeviceClient nvrDeviceClient;
    private NvrNetworkShareClient nvrNetworkShareClient;

    NvrPreparation() {
        this(new NvrDeviceClient(), new NvrNetworkShareClient());
    }

    NvrPreparation(NvrDeviceClient nvrDeviceClient, NvrNetworkShareClient nvrNetworkShareClient) {
        this.nvrDeviceClient = nvrDeviceClient;
        this.nvrNetworkShareClient = nvrNetworkShareClient;
    }

    /**
     * The steps run in order: the share is added only if creating the device succeeded, and
     * conversion runs only if adding the share succeeded. The first fault skips the remaining
     * steps and reaches the final check. A cancelled task is not faulted, so it passes that check
     * and comes back cancelled.
     */
    Task<InstallationNetworkShareStorageInfo> prepareDeviceOnNvrAsync(final VapixDevice nvrDevice, final String nvrIpv6LinkLocalAddress, final String deviceMac, final int quota, final CancellationToken ct) {
        return nvrDeviceClient.createDeviceAsync(nvrDevice, deviceMac, DEFAULT_DESCRIPTION, ct)
                .onSuccessTask(new Continuation<Void, Task<NvrAddedNetworkShareResponse>>() {
                    @Override
                    public Task<NvrAddedNetworkShareResponse> then(Task<Void> task) {
                        return nvrNetworkShareClient.addNetworkShareAsync(nvrDevice, deviceMac, DEFAULT_DESCRIPTION, quota, ct);
                    }
                })
                .onSuccessTask(new Continuation<NvrAddedNetworkShareResponse, Task<InstallationNetworkShareStorageInfo>>() {
                    @Override
                    public Task<InstallationNetworkShareStorageInfo> then(Task<NvrAddedNetworkShareResponse> task) throws Exception {
                        NvrAddedNetworkShareResponse nvrNetworkShare = task.getResult();

                        return Task.forResult(convertToInstallationNetworkShareStorageInfo(nvrNetworkShare, nvrDevice, nvrIpv6LinkLocalAddress, quota));
                    }
                })
                .continueWithTask(new Continuation<InstallationNetworkShareStorageInfo, Task<InstallationNetworkShareStorageInfo>>() {
                    @Override
                    public Task<InstallationNetworkShareStorageInfo> then(Task<InstallationNetworkShareStorageInfo> task) throws NvrInstallationException {
                        if (task.isFaulted()) {
                            // Only the original error's message is kept; the error itself is not
                            // attached as a cause.
                            throw new NvrInstallationException("Failed to prepare nvr. Error: " + task.getError().getMessage());
                        }
                        return task;
                    }
                });
    }

    /**
     * Credentials are generated before the request, so the pair sent to the NVR is the same pair
     * returned in the storage info. The share path is not read back from the NVR; the caller's
     * value is returned as given.
     */
    Task<InstallationNetworkShareStorageInfo> prepareUpdateNetworkShareOnNvrAsync(final VapixDevice nvrDevice, final String nvrIpv6LinkLocalAddress, final String deviceMac, final String sharePath, final int quota, final CancellationToken ct) {

        final String username = NvrCredentialsHelper.generateUsername();
        final String password = NvrCredentialsHelper.generatePassword();

        return nvrNetworkShareClient.updateNetworkShare(nvrDevice, deviceMac, username, password, DEFAULT_DESCRIPTION, quota, ct)
                .continueWithTask(new Continuation<Void, Task<InstallationNetworkShareStorageInfo>>() {
                    @Override
                    public Task<InstallationNetworkShareStorageInfo> then(Task<Void> task) throws Exception {
                        // A cancelled update is not faulted, so it also reaches the line below and
                        // yields storage info.
                        if (task.isFaulted()) {
                            throw new NvrInstallationException("Failed to prepare nvr. Error: " + task.getError().getMessage());
                        }
                        return Task.forResult(new InstallationNetworkShareStorageInfo(DEFAULT_NICE_NAME, nvrDevice.getAddress(), nvrIpv6LinkLocalAddress, sharePath, username, password, quota));
                    }
                });
    }

    /**
     * Overload without credentials or share path: it updates the device's share and returns a Void
     * task that succeeds, is cancelled, or fails with NvrInstallationException.
     */
    Task<Void> prepareUpdateNetworkShareOnNvrAsync(final VapixDevice nvrDevice, final String deviceMac, final int quota, final CancellationToken ct) {

        return nvrNetworkShareClient.updateNetworkShare(nvrDevice, deviceMac, DEFAULT_DESCRIPTION, quota, ct)
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        if (task.isFaulted()) {
                            throw new NvrInstallationException("Failed to prepare nvr. Error: " + task.getError().getMessage());
                        }
                        return task;
                    }
                });

    }

    /**
     * The address comes from the NVR device, the link-local address from the caller, and the path
     * and credentials from the NVR's response to the add request.
     */
    private InstallationNetworkShareStorageInfo convertToInstallationNetworkShareStorageInfo(NvrAddedNetworkShareResponse nvrNetworkShare, VapixDevice nvrDevice, String nvrIpv6LinkLocalAddress, int quota) {
        return new InstallationNetworkShareStorageInfo(DEFAULT_NICE_NAME, nvrDevice.getAddress(), nvrIpv6LinkLocalAddress, nvrNetworkShare.getSharePath(),
                nvrNetworkShare.getUsername(), nvrNetworkShare.getPassword(), quota);
    }
}
