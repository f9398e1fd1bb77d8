/*
 * Works out which disk jobs an SD card needs from its file system and status, then runs them on
 * the device so the card ends up formatted as ext4 and mounted. The public method maps the disk's
 * state to three flags (unmount, format, mount), and the private overload chains one asynchronous
 * step per set flag in that fixed order. Each step starts a job through disksClient and finishes
 * only when diskJobAssistant has waited for that job. Any failure in the chain is turned into one
 * of two exceptions, depending on the disk's state before preparation.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.CancellationException;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.disks.VapixDiskFileSystem;
import com.dortedex.lib.vapix3.disks.VapixJob;

/* package */ class SdCardPreparation {

    /**
     * Compared against disk.getStatus(). "OK" counts as mounted, "connected" counts as formatted
     * but not mounted (checked only for ext4), and "failed" is used only to spot a recoverable
     * mount failure.
     */
    private final static String PARAM_VALUE_STATUS_OK = "OK";
    private final static String PARAM_VALUE_STATUS_CONNECTED = "connected";
    private final static String PARAM_VALUE_STATUS_FAILED = "failed";

    private final DisksClient disksClient;
    private final DiskJobAssistant diskJobAssistant;

    /* package */ SdCardPreparation() {
        this(new DisksClient(), new DiskJobAssistant());
    }

    /* package */ SdCardPreparation(final DisksClient disksClient, final DiskJobAssistant diskJobAssistant) {
        this.disksClient = disksClient;
        this.diskJobAssistant = diskJobAssistant;
    }

    /* package */ Task<Void> prepareSdDiskAsync(final VapixDevice device, final VapixDisk disk, final CancellationToken ct) {
        AxisLog.i("Preparing SD card " + disk.getId() + " on device " + device);
        // Set exactly once in each branch below, or the method returns early with a faulted task
        // before the chain is built.
        final boolean unmount;
        final boolean format;
        final boolean mount;
        VapixDiskFileSystem fileSystem = disk.getFileSystem();
        // VFAT or no file system always gets reformatted to ext4. With status "OK" the disk is
        // mounted, so it must be unmounted first. Any other status skips the unmount.
        if (fileSystem == VapixDiskFileSystem.VFAT || fileSystem == VapixDiskFileSystem.NONE) {
            if (PARAM_VALUE_STATUS_OK.equals(disk.getStatus())) {
                unmount = true;
                format = true;
                mount = true;
                AxisLog.i("Disk " + disk.getId() + " is mounted with FS " + fileSystem + ", unmount, format and mount required");
            } else {
                unmount = false;
                format = true;
                mount = true;
                AxisLog.i("Disk " + disk.getId() + " is formatted with FS " + fileSystem + ", format and mount required");
            }
        } else if (fileSystem == VapixDiskFileSystem.EXT4) {
            // An ext4 disk with status "OK" needs no jobs. The chain then holds only its seed task
            // and completes at once.
            if (PARAM_VALUE_STATUS_OK.equals(disk.getStatus())) {
                unmount = false;
                format = false;
                mount = false;
                AxisLog.i("Disk " + disk.getId() + " is already mounted with ext4");
            } else if (PARAM_VALUE_STATUS_CONNECTED.equals(disk.getStatus())) {
                unmount = false;
                format = false;
                mount = true;
                AxisLog.i("Disk " + disk.getId() + " is formatted with ext4 but not mounted, mount required");
            } else {
                String errorMessage = "Failed to install ext4 disk with status: " + disk.getStatus();
                AxisLog.w(errorMessage);
                return Task.forError(new DiskInstallationException(errorMessage));
            }
        } else {
            return Task.forError(new DiskInstallationException("Unexpected file system on SD card: " + fileSystem));
        }
        final VapixDisk finalDisk = disk;
        // continueWith runs for success, cancellation and fault alike. Cancellation is rethrown as
        // CancellationException, so callers can tell it apart from a disk error.
        return prepareSdDiskAsync(device, disk, ct, unmount, format, mount).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(final Task<Void> task) throws DiskInstallationException {
                if (task.isCancelled()) {
                    throw new CancellationException();
                }
                if (task.isFaulted()) {
                    // The check reads finalDisk, the object passed in, so it reflects the state
                    // read before preparation started. For example, file system NONE with status
                    // "failed" gives DiskRecoverableErrorException; every other fault gives
                    // DiskInstallationException.
                    if (isMountFailureBeforePreparation(finalDisk)) {
                        throw new DiskRecoverableErrorException("Recoverable disk error - mount failure.");
                    } else {
                        throw new DiskInstallationException("Failed to prepare disk");
                    }
                }
                return null;
            }

            private boolean isMountFailureBeforePreparation(final VapixDisk disk) {
                return disk != null &&
                        disk.getFileSystem() == VapixDiskFileSystem.NONE &&
                        PARAM_VALUE_STATUS_FAILED.equals(disk.getStatus());
            }
        });
    }

    private Task<Void> prepareSdDiskAsync(final VapixDevice device, final VapixDisk disk, final CancellationToken ct, final boolean unmount, final boolean format, final boolean mount) {
        final VapixDevice finalDevice = device;
        final VapixDisk finalDisk = disk;
        final CancellationToken finalCt = ct;
        // Already-completed seed, so when all three flags are false the returned task succeeds
        // without touching the device.
        Task<Void> task = Task.forResult(null);
        if (unmount) {
            // onSuccessTask skips its continuation when the previous task faulted or was cancelled
            // and passes that outcome on. A failed unmount therefore stops the format and mount
            // steps.
            task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(final Task<Void> task) {
                    AxisLog.i("Unmounting disk " + finalDisk.getId());
                    return unmountDiskAsync(finalDevice, finalDisk.getId(), finalCt);
                }
            });
        }
        if (format) {
            task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(final Task<Void> task) {
                    AxisLog.i("Formatting disk " + finalDisk.getId());
                    return formatDiskAsync(finalDevice, finalDisk.getId(), finalCt);
                }
            });
        }
        if (mount) {
            task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(final Task<Void> task) {
                    AxisLog.i("Mounting disk " + finalDisk.getId());
                    return mountDiskAsync(finalDevice, finalDisk.getId(), finalCt);
                }
            });
        }
        return task;
    }

    /**
     * Same two-stage pattern as mount and format: start the job, then hand the returned VapixJob
     * to waitForJobAsync. The step completes only when that wait completes.
     */
    private Task<Void> unmountDiskAsync(final VapixDevice vapixDevice, final String diskId, final CancellationToken ct) {
        final VapixDevice finalDevice = vapixDevice;
        final CancellationToken finalCt = ct;
        return disksClient.unmountDiskAsync(diskId, vapixDevice, ct).onSuccessTask(new Continuation<VapixJob, Task<Void>>() {
            @Override
            public Task<Void> then(final Task<VapixJob> task) {
                return diskJobAssistant.waitForJobAsync(finalDevice, task.getResult(), finalCt);
            }
        });
    }

    private Task<Void> mountDiskAsync(final VapixDevice vapixDevice, final String diskId, final CancellationToken ct) {
        final VapixDevice finalDevice = vapixDevice;
        final CancellationToken finalCt = ct;
        return disksClient.mountDiskAsync(diskId, vapixDevice, ct).onSuccessTask(new Continuation<VapixJob, Task<Void>>() {
            @Override
            public Task<Void> then(final Task<VapixJob> task) {
                return diskJobAssistant.waitForJobAsync(finalDevice, task.getResult(), finalCt);
            }
        });
    }

    private Task<Void> formatDiskAsync(final VapixDevice vapixDevice, final String diskId, final CancellationToken ct) {
        final VapixDevice finalDevice = vapixDevice;
        final CancellationToken finalCt = ct;
        // The format target is always EXT4, which is why an ext4 disk with status "OK" is left
        // untouched by prepareSdDiskAsync.
        return disksClient.formatDiskAsync(diskId, VapixDiskFileSystem.EXT4, vapixDevice, ct).onSuccessTask(new Continuation<VapixJob, Task<Void>>() {
            @Override
            public Task<Void> then(final Task<VapixJob> task) {
                return diskJobAssistant.waitForJobAsync(finalDevice, task.getResult(), finalCt);
            }
        });
    }
}
