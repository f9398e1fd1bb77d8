/*
 * Creates or updates an admin account on an NVR and returns credentials for that account. It logs
 * in with the username and password from the instruction's storage info and tries to create the
 * account. If the account exists it updates it instead, and a rejected login aborts the
 * installation. Afterwards it tries to set root's password to the admin password, logged in as
 * root with a default password; that step may fail without effect on the result. Any failure of
 * the chain is wrapped in an NvrInstallationException.
 */
package com.dortedex.acc.setup.installation.nvr;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.storage.InstallationNvrStorageInfo;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.user.NvrUserClient;
import com.dortedex.lib.vapix3.nvr.user.UserAlreadyExistsException;

public class NvrUserInstallation {
    /**
     * Fixed account names, and root's assumed default password, used for the login in the root
     * step.
     */
    private static final String ACC_ADMIN_USER = "ACCAdmin";
    private static final String DEFAULT_ROOT_PASSWORD = "pass";
    private static final String ROOT_USER = "root";

    private final NvrUserClient nvrUserClient;

    public NvrUserInstallation() {
        this(new NvrUserClient());
    }

    public NvrUserInstallation(NvrUserClient nvrUserClient) {
        this.nvrUserClient = nvrUserClient;
    }

    public Task<VapixDevice> installUsers(final NvrDeviceInstallationInstruction nvrDevice, String password, final CancellationToken ct, final String serialNumber) {
        // onSuccessTask skips the root step if the admin step failed.
        return updateAccAdminCredentials(nvrDevice, password, ct, serialNumber).onSuccessTask(new Continuation<VapixDevice, Task<VapixDevice>>() {
            @Override
            public Task<VapixDevice> then(Task<VapixDevice> task) throws Exception {
                return updateRootIfNeeded(nvrDevice, task.getResult(), ct, serialNumber);
            }
        }).continueWithTask(new Continuation<VapixDevice, Task<VapixDevice>>() {
            @Override
            public Task<VapixDevice> then(Task<VapixDevice> task) throws NvrInstallationException {
                // Wraps every failure, including the NvrInstallationException thrown for a
                // rejected login, which then becomes the cause.
                if (task.isFaulted()) {
                    throw new NvrInstallationException("Failed to install users on the nvr", task.getError());
                }

                return task;
            }
        });
    }

    private Task<VapixDevice> updateAccAdminCredentials(final NvrDeviceInstallationInstruction nvrDevice, final String password, final CancellationToken ct, final String serialNumber) {
        final InstallationNvrStorageInfo storageInfo = nvrDevice.getStorageInfo();
        // Credentials from the instruction's storage info, used only to create or update the admin
        // account.
        final VapixDevice currentLogin = new VapixDevice(storageInfo.getHostName(), storageInfo.getPort(),
                storageInfo.getUsername(), storageInfo.getPassword(), serialNumber);
        AxisLog.d("Creating ACCAdmin user on the nvr.");
        return nvrUserClient.createUserAsync(currentLogin, ACC_ADMIN_USER, password, ct).continueWithTask(new Continuation<Void, Task<VapixDevice>>() {
            @Override
            public Task<VapixDevice> then(Task<Void> task) throws Exception {
                if (task.isFaulted()) {
                    // Three outcomes: an existing account is updated with the same password, a
                    // credentials rejection stops the installation, and any other error is passed
                    // on unchanged for the outer wrapper.
                    if (task.getError() instanceof UserAlreadyExistsException) {
                        AxisLog.d("ACCAdmin user already existed, trying to update instead.");
                        return nvrUserClient.updateUserAsync(currentLogin, ACC_ADMIN_USER, password, ct).onSuccessTask(new Continuation<Void, Task<VapixDevice>>() {
                                    @Override
                                    public Task<VapixDevice> then(Task<Void> task) throws Exception {
                                        AxisLog.d("Updating ACCAdmin user on the nvr was successful.");
                                        return Task.forResult(
                                                new VapixDevice(storageInfo.getHostName(), storageInfo.getPort(), ACC_ADMIN_USER, password, serialNumber));
                                    }
                                }
                        );
                    } else if (task.getError() instanceof InvalidCredentialsVapixException) {
                        throw new NvrInstallationException("Login to nvr failed, aborting nvr installation.", task.getError());
                    } else {
                        return Task.forError(task.getError());
                    }
                } else {
                    AxisLog.d("Creating ACCAdmin user on the nvr was successful.");
                    // The returned credentials pair the storage host and port with the admin name
                    // and the new password.
                    return Task.forResult(
                            new VapixDevice(storageInfo.getHostName(), storageInfo.getPort(), ACC_ADMIN_USER, password, serialNumber));
                }
            }
        });
    }

    /**
     * A best-effort step that always resolves to the admin credentials it was given.
     */
    private Task<VapixDevice> updateRootIfNeeded(NvrDeviceInstallationInstruction nvrDevice, final VapixDevice successfulNvrCredentials,
            CancellationToken ct, String serialNumber) {
        final InstallationNvrStorageInfo storageInfo = nvrDevice.getStorageInfo();
        final VapixDevice rootUser = new VapixDevice(storageInfo.getHostName(), storageInfo.getPort(), ROOT_USER, DEFAULT_ROOT_PASSWORD,
                serialNumber);

        // Logs in as root with the default password and sets root's own password to the admin
        // password. continueWith turns a failure into a logged message, so it never faults the
        // chain.
        return nvrUserClient.updateUserAsync(rootUser, rootUser.getUsername(), successfulNvrCredentials.getPassword(), ct).continueWith(
                new Continuation<Void, VapixDevice>() {
                    @Override
                    public VapixDevice then(Task<Void> task) throws Exception {
                        if (task.isFaulted()) {
                            AxisLog.d("Root user on the nvr couldn't be updated. Proceed with the nvr installation as usual.");
                        } else {
                            AxisLog.d("Root user on the nvr was successfully updated.");
                        }
                        return successfulNvrCredentials;
                    }
                });
    }
}
