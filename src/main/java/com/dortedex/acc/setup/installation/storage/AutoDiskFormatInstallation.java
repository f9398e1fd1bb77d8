/*
 * Checks whether the disk's reported capabilities offer a required ext4 file system. Only if they
 * do, it tells the camera to require ext4 on that disk; otherwise it completes with a null result
 * and changes nothing. The check and the setting are chained with a success continuation, so a
 * failed or cancelled capability lookup skips the setting and becomes the returned task's error.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.disks.VapixDiskFileSystem;

/**
 * Used to enable the auto format functionality for a disk.
 */
class AutoDiskFormatInstallation {
    private final DisksClient disksClient;
    /**
     * Decides from the disk's capabilities whether ext4 can be set as the required file system.
     */
    private FileSystemSupport fileSystemSupport;

    AutoDiskFormatInstallation() {
        this(new DisksClient(), new FileSystemSupport());
    }

    /**
     * Both collaborators are supplied by the caller so the device calls can be replaced; the
     * no-argument constructor builds default instances.
     */
    AutoDiskFormatInstallation(DisksClient disksClient, FileSystemSupport fileSystemSupport) {
        this.disksClient = disksClient;
        this.fileSystemSupport = fileSystemSupport;
    }

    Task<Void> setAutoFormatAsync(final VapixDevice device, final VapixDisk disk,
                                  final CancellationToken ct) {
        // These copies are what the anonymous continuation captures; the parameters are already
        // final, so they hold the same references.
        final VapixDevice finalDevice = device;
        final VapixDisk finalDisk = disk;
        final CancellationToken finalCt = ct;

        return fileSystemSupport
                .isAutoFormatSupportedAsync(VapixDiskFileSystem.EXT4, disk, device, ct)
                .onSuccessTask(new Continuation<Boolean, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Boolean> task) {
                        final boolean isExt4Supported = task.getResult();
                        if (isExt4Supported) {
                            AxisLog.i("Enabling auto format of " + finalDisk.getId() + " on " +
                                    finalDevice.getAddress() + " with file system ext4");
                            return disksClient.setDiskRequiredFileSystemAsync(finalDisk.getId(),
                                    VapixDiskFileSystem.EXT4, finalDevice, finalCt);
                        } else {
                            // An unsupported file system is not an error: the task succeeds with
                            // null, so callers carry on normally.
                            AxisLog.i("Don't set auto format for " + finalDevice + " since " +
                                      "EXT4 wasn't a supported file system.");
                            return Task.forResult(null);
                        }
                    }
                });
    }
}
