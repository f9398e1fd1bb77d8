/*
 * Installs storage on a camera in two flows. For a network share, it checks that the storage info
 * is not null, prepares the share into a disk and enables auto cleanup on it, with each step
 * running only if the one before succeeded. For SD cards, it lists the device's disks once, then
 * handles each requested disk in turn: it looks the disk up by ID, prepares it, enables auto
 * cleanup and then auto format. Recoverable errors from preparation or cleanup are logged and auto
 * format still runs. Any error in the SD card flow is passed through an error continuation whose
 * factory wraps it in DiskInstallationException.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.InstallationNetworkShareStorageInfo;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;

import java.util.Collection;
import java.util.Set;

/**
 * Used for installing disk storage in a camera.
 */
class DiskInstallation {
    private final DisksClient disksClient;
    private final AutoDiskCleanupInstallation autoDiskCleanupInstallation;
    private final NetworkSharePreparation networkSharePreparation;
    private final AutoDiskFormatInstallation autoDiskFormatInstallation;
    private final SdCardPreparation sdCardPreparation;

    DiskInstallation() {
        this(new DisksClient(), new AutoDiskCleanupInstallation(), new SdCardPreparation(),
             new NetworkSharePreparation(), new AutoDiskFormatInstallation()
        );
    }

    DiskInstallation(DisksClient disksClient,
                            AutoDiskCleanupInstallation autoDiskCleanupInstallation,
                            SdCardPreparation sdCardPreparation,
                            NetworkSharePreparation networkSharePreparation,
                            AutoDiskFormatInstallation autoDiskFormatInstallation) {
        this.disksClient = disksClient;
        this.autoDiskCleanupInstallation = autoDiskCleanupInstallation;
        this.networkSharePreparation = networkSharePreparation;
        this.autoDiskFormatInstallation = autoDiskFormatInstallation;
        this.sdCardPreparation = sdCardPreparation;
    }

    Task<Void>  installNetworkShareAsync(final VapixDevice device,
                                              final InstallationNetworkShareStorageInfo
                                                      storageInfo, final CancellationToken ct) {
        // The null check is returned as a task, so a missing storage info fails the returned task
        // instead of throwing to the caller.
        return validateNetworkShareStorageInfo(storageInfo)
                .onSuccessTask(new Continuation<Void, Task<VapixDisk>>() {
            @Override
            public Task<VapixDisk> then(Task<Void> task) {
                return networkSharePreparation
                        .prepareNetworkShareAsync(device, storageInfo, ct);
            }
        }).onSuccessTask(new Continuation<VapixDisk, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<VapixDisk> task) {
                        // task.getResult() is the disk produced by the share preparation; this
                        // continuation runs only if that preparation succeeded.
                        return autoDiskCleanupInstallation
                                .setAutoDiskCleanupAsync(device, task.getResult(), ct);
                    }
                });
    }

    Task<Void> installSdCardsAsync(final VapixDevice device,
                                        final Set<InstallationStorageInfo> storageInfos,
                                        final CancellationToken ct) {

        return disksClient.listDisksAsync(device, ct)
                .onSuccessTask(new Continuation<Collection<VapixDisk>, Task<Void>>() {
                    @Override
                    public Task<Void> then(final Task<Collection<VapixDisk>> listDisksTask) {
                        // Starting from a completed task lets each loop pass append one more
                        // install, so disks are installed strictly one after another in the set's
                        // iteration order. A fault in one link skips every later link.
                        Task<Void> task = Task.forResult(null);

                        for (final InstallationStorageInfo storage : storageInfos) {
                            task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                                @Override
                                public Task<Void> then(Task<Void> task)
                                        throws DiskInstallationException {

                                    // The lookup runs inside the link, so an unknown disk ID
                                    // faults only this point of the chain. For example, with IDs a
                                    // and b where b is not on the device, a is installed, then b's
                                    // link throws and the whole task fails.
                                    return installSdCardAsync(device,
                                            getDiskWithId(listDisksTask.getResult(),
                                                          storage.getDiskId()),
                                            ct);
                                }
                            });
                        }

                        // For an empty set this is the already completed task, so the method
                        // succeeds after only listing the disks.
                        return task;
                    }
                }).continueWith(createTranslateErrorContinuation());
    }

    /**
     * Linear search on exact, case-sensitive ID equality; if IDs repeat, the first match wins. It
     * throws instead of returning null.
     */
    private VapixDisk getDiskWithId(Collection<? extends VapixDisk> disks, String diskId)
            throws DiskInstallationException
    {
        for (VapixDisk disk : disks) {
            if (disk.getId().equals(diskId)) {
                return disk;
            }
        }
        throw new DiskInstallationException("No disk found with ID " + diskId);
    }

    private Task<Void> installSdCardAsync(final VapixDevice device, final VapixDisk disk,
                                          final CancellationToken ct) {
        // Cleanup is set only after preparation succeeds; a preparation error skips it and reaches
        // the handler below.
        return sdCardPreparation.prepareSdDiskAsync(device, disk, ct)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        return autoDiskCleanupInstallation
                                .setAutoDiskCleanupAsync(device, disk, ct);
                    }
                }).continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws DiskInstallationException {

                        // Check order matters because DiskRecoverableErrorException is a subclass
                        // of DiskInstallationException. A recoverable error is logged and falls
                        // through to auto format. Any other exception type is wrapped and thrown.
                        // A plain DiskInstallationException is returned as a faulted task, so auto
                        // format is skipped.
                        if (task.isFaulted()) {
                            if (task.getError() instanceof DiskRecoverableErrorException) {
                                AxisLog.i("Ignoring recoverable disk installation exception");
                            } else if (!(task.getError() instanceof DiskInstallationException)) {
                                throw new DiskInstallationException(task.getError());
                            } else {
                                // makeVoid keeps the original error, so the caller sees the
                                // DiskInstallationException unchanged.
                                return task.makeVoid();
                            }
                        }

                        return autoDiskFormatInstallation.setAutoFormatAsync(device, disk, ct);
                    }
                });
    }

    /**
     * Only nullness is checked; the fields inside the storage info are not validated.
     */
    private Task<Void> validateNetworkShareStorageInfo(InstallationNetworkShareStorageInfo
                                                               storageInfo) {
        if (storageInfo != null) {
            return Task.forResult(null);
        }

        return Task.forError(new DiskInstallationException("NVR installation result validation " +
                "failed"));
    }

    private TranslateErrorContinuation<DiskInstallationException> createTranslateErrorContinuation() {
        return new TranslateErrorContinuation<DiskInstallationException>
                (DiskInstallationException.class) {
            @Override
            protected DiskInstallationException createException(Exception e) {
                // Only the cause's message is logged, at debug level; the full cause is kept as
                // the wrapped exception's cause.
                AxisLog.d("Converting to DiskInstallation. Root cause was: " +
                        e.getMessage());
                return new DiskInstallationException("Failed to install disks", e);
            }
        };
    }
}
