package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.disks.VapixDiskCapabilities;
import com.dortedex.lib.vapix3.disks.VapixDiskFileSystem;
import com.dortedex.lib.vapix3.disks.VapixFileSystemCapabilities;

/**
 * Answers whether a disk's reported capabilities list a given file system, either simply as
 * available or with support for requiring it, which the auto format path uses. The async methods
 * fetch the capabilities for the disk's ID from the device and then apply the matching static
 * check. If the fetch fails or is cancelled, that propagates without running the check. The static
 * checks can also be called directly on capabilities already at hand.
 */
public class FileSystemSupport {
    private DisksClient disksClient;

    public FileSystemSupport() {
        this(new DisksClient());
    }

    public FileSystemSupport(DisksClient disksClient) {
        this.disksClient = disksClient;
    }

    /**
     * onSuccess is used rather than onSuccessTask because the check is synchronous and yields a
     * plain Boolean.
     */
    public Task<Boolean> isAutoFormatSupportedAsync(final VapixDiskFileSystem fileSystem,
                                                    VapixDisk disk,
                                                    VapixDevice device,
                                                    CancellationToken ct) {
        final VapixDiskFileSystem finalFileSystem = fileSystem;
        return disksClient.getDiskCapabilitiesAsync(disk.getId(), device, ct).onSuccess(
                new Continuation<VapixDiskCapabilities, Boolean>() {
                    @Override
                    public Boolean then(Task<VapixDiskCapabilities> task) {
                        VapixDiskCapabilities disksCapabilities = task.getResult();
                        return FileSystemSupport
                                .isAutoFormatSupported(finalFileSystem, disksCapabilities);
                    }
                });
    }

    /**
     * Same fetch as isAutoFormatSupportedAsync, but it applies the looser check that ignores the
     * required-file-system flag.
     */
    public Task<Boolean> isFileSystemSupportedAsync(final VapixDiskFileSystem fileSystem,
                                                    VapixDisk disk,
                                                    VapixDevice device,
                                                    CancellationToken ct) {
        final VapixDiskFileSystem finalFileSystem = fileSystem;
        return disksClient.getDiskCapabilitiesAsync(disk.getId(), device, ct).onSuccess(
                new Continuation<VapixDiskCapabilities, Boolean>() {
                    @Override
                    public Boolean then(Task<VapixDiskCapabilities> task) {
                        VapixDiskCapabilities disksCapabilities = task.getResult();
                        return FileSystemSupport
                                .isFileSystemSupported(finalFileSystem, disksCapabilities);
                    }
                });
    }

    /**
     * Returns true at the first entry whose file system is the same reference as the one asked for
     * and that reports required-file-system support. For example, an ext4 entry without that flag
     * does not count. An empty list gives false.
     */
    public static boolean isAutoFormatSupported(VapixDiskFileSystem fileSystem, VapixDiskCapabilities
            capabilities) {
        for (VapixFileSystemCapabilities cap : capabilities.getFileSystems()) {
            if (cap.getFileSystem() == fileSystem && cap.isRequiredFsSupported()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isAutoFormatSupported, but any listed entry for the file system is enough; the
     * result is a boxed Boolean.
     */
    public static Boolean isFileSystemSupported(VapixDiskFileSystem fileSystem, VapixDiskCapabilities
            capabilities) {
        for (VapixFileSystemCapabilities cap : capabilities.getFileSystems()) {
            if (cap.getFileSystem() == fileSystem) {
                return true;
            }
        }

        return false;
    }
}
