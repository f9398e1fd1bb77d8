/*
 * Sends a device's storage setup to one DiskInstallation call, chosen from the runtime classes of
 * the instruction's storage infos. SD card storage takes priority over network share, and network
 * share over NVR. The SD card and network share branches first reject mixes of storage types. Rule
 * violations throw IllegalArgumentException at once, rather than returning a faulted task.
 * Failures of the installation task itself come back wrapped in DiskInstallationException.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.InstallationNetworkShareStorageInfo;
import com.dortedex.acc.setup.installation.InstallationSdCardStorageInfo;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper class that decides, by the storage types in the installation instruction, how storage
 * is installed on a device using diskInstallation.
 */
public class StorageInstallation {

    private final DiskInstallation diskInstallation;

    public StorageInstallation() {
        this(new DiskInstallation());
    }

    public StorageInstallation(final DiskInstallation diskInstallation) {
        this.diskInstallation = diskInstallation;
    }

    public Task<Void> installStorageAsync(final DeviceInstallationInstruction deviceInstallationInstruction,
                                          final DeviceInstallationData deviceInstallationData,
                                          final CancellationToken ct) {
        Set<InstallationStorageInfo> storageInfos = deviceInstallationInstruction.getStorageInfos();
        // No storage requested means nothing to install, so a completed task is returned.
        if (storageInfos.isEmpty()) {
            return Task.forResult(null);
        }

        // Types are the exact runtime classes, so the contains checks below match only those
        // classes and not subclasses.
        Set<Class<? extends InstallationStorageInfo>> types = getStorageTypes(storageInfos);
        final Task<Void> installStorageTask;
        // Checked first, so any set that holds an SD card entry plus another type reaches
        // validateSdCardStorage and throws.
        if (types.contains(InstallationSdCardStorageInfo.class)) {
            validateSdCardStorage(types);
            installStorageTask = diskInstallation.installSdCardsAsync(
                    deviceInstallationInstruction.toVapixDevice(), storageInfos, ct);
        } else if (types.contains(InstallationNetworkShareStorageInfo.class)) {
            // Needs exactly one entry. The share details passed on come from
            // deviceInstallationData, not from the storage info itself.
            validateNetworkShareStorage(types, storageInfos);
            installStorageTask = diskInstallation
                    .installNetworkShareAsync(deviceInstallationInstruction.toVapixDevice(),
                                              deviceInstallationData.getNetworkShareStorageInfo(),
                                              ct);
        } else if (types.contains(InstallationNvrStorageInfo.class)) {
            // NVR storage runs no validation and is installed through the same network share call
            // as the branch above.
            installStorageTask = diskInstallation
                    .installNetworkShareAsync(deviceInstallationInstruction.toVapixDevice(), deviceInstallationData.getNetworkShareStorageInfo(), ct);
        } else {
            throw new IllegalArgumentException("Storage of unknown type(s): " + storageInfos);
        }

        // Errors from the chosen installation task become DiskInstallationException through
        // createException, which keeps the original exception as the root cause.
        return installStorageTask.continueWith(new TranslateErrorContinuation<DiskInstallationException>(DiskInstallationException.class) {
            @Override
            protected DiskInstallationException createException(final Exception rootCause) {
                return new DiskInstallationException("Failed to install disks", rootCause);
            }
        });
    }

    private Set<Class<? extends InstallationStorageInfo>> getStorageTypes(final Collection<? extends InstallationStorageInfo> storageInfos) {
        Set<Class<? extends InstallationStorageInfo>> types = new HashSet<>();
        for (InstallationStorageInfo storageInfo : storageInfos) {
            //noinspection unchecked
            types.add(storageInfo.getClass());
        }
        return types;
    }

    private void validateSdCardStorage(final Set<Class<? extends InstallationStorageInfo>> types) {
        if (types.size() > 1) {
            throw new IllegalArgumentException("SD card storage cannot be combined with any other type of storage");
        }
    }

    private void validateNetworkShareStorage(final Set<Class<? extends InstallationStorageInfo>> types, final Set<InstallationStorageInfo> storageInfos) {
        if (types.size() > 1) {
            throw new IllegalArgumentException("Network share storage cannot be combined with any other type of storage");
        }
        // Reached only after the single-type check, so this counts network share entries. Two
        // shares give size 2 and are rejected.
        if (storageInfos.size() != 1) {
            throw new IllegalArgumentException("Only one network share can be installed");
        }
    }
}
