/*
 * Lists the disks of each configured device over VAPIX and records an SD storage entry on that
 * device's configuration for every SD card reader that has a card inserted and supports ext4. The
 * loader's result is not the finished work but a Task that completes once every per-device chain
 * completes, and callers observe completion through it. Each device's chain lists disks, filters
 * them, then checks file systems one disk at a time. All requests share one cancellation token
 * that fires 20 seconds after loading starts.
 */
package com.dortedex.acc.setup.wizard.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.storage.FileSystemSupport;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiStorageInfo;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.disks.VapixDiskFileSystem;

import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SdDiskInfoLoader extends AsyncTaskLoader<Task<Void>> {

    /**
     * Compared case-insensitively against the disk status, so "Disconnected" also counts as having
     * no card inserted.
     */
    private static final String STATUS_DISCONNECTED = "disconnected";
    /**
     * Prefix, not an exact id: any disk id starting with this text is treated as an SD disk.
     */
    private static final String SD_DISK = "SD_DISK";

    /**
     * These configurations are mutated in place: SD storage info is appended to them as disks pass
     * verification.
     */
    private List<SetupDeviceConfiguration> deviceConfigs;

    /**
     * Applies to the whole load, not to each device: one token is cancelled after this delay for
     * every request.
     */
    private static final long DISK_REQUEST_TIMEOUT_MILLIS = 20000;
    /**
     * Last task delivered, cached so a restarted loader can hand the same task back without
     * listing disks again.
     */
    private Task<Void> diskTask;

    public static final String ARGUMENT_SHOULD_START_LOADING = "startLoading";
    /**
     * Stays false when no arguments Bundle is given, in which case loadInBackground returns null
     * and no disks are queried.
     */
    private boolean shouldStartLoading;
    private DisksClient disksClient;
    private FileSystemSupport fileSystemSupport;

    public SdDiskInfoLoader(Context context,
                            List<SetupDeviceConfiguration> deviceConfigs, Bundle args) {
        this(context, new DisksClient(), new FileSystemSupport(), deviceConfigs, args);
    }

    /**
     * Lets the caller supply the disk client and file system check instead of creating default
     * ones.
     */
    public SdDiskInfoLoader(Context context, DisksClient disksClient,
                            FileSystemSupport fileSystemSupport, List<SetupDeviceConfiguration>
                                    deviceConfigs, Bundle args) {
        super(context);
        this.disksClient = disksClient;
        this.fileSystemSupport = fileSystemSupport;
        this.deviceConfigs = deviceConfigs;
        if (args != null) {
            shouldStartLoading = args.getBoolean(ARGUMENT_SHOULD_START_LOADING);
        }
    }

    @Override
    protected void onStartLoading() {
        // Only redelivers a cached task; when none is cached, nothing is delivered here.
        if (diskTask != null) {
            deliverResult(diskTask);
        }
    }

    @Override
    public Task<Void> loadInBackground() {
        if (!shouldStartLoading) {
            AxisLog.d("Disk loading should not be started.");
            // A null result is delivered to the callbacks, which must handle the case where no
            // task exists.
            return null;
        }
        AxisLog.d("Disk loading is starting!");
        final CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
        // One source for all devices, so a slow device consumes time that other devices' requests
        // also depend on.
        cancellationTokenSource.cancelAfter(DISK_REQUEST_TIMEOUT_MILLIS);

        List<Task<Void>> allDiskTasks = new ArrayList<>();
        for (final SetupDeviceConfiguration deviceConfig : deviceConfigs) {
           final DeviceInfo deviceInfo = deviceConfig.getDeviceInfo();
           final PasswordAuthentication credentials = deviceInfo.getCredentials();
           // Built from the device's IP address string, port, user name, password copied from its
           // char array, and serial number.
           final VapixDevice vapixDevice = new VapixDevice(
                   deviceInfo.getAddress().getAddress().getHostAddress(),
                   deviceInfo.getAddress().getPort(),
                   credentials.getUserName(), new String(credentials.getPassword()),
                   deviceConfig.getDeviceInfo().getSerialNumber());

            // onSuccessTask runs verification only when listing succeeded; a failed or cancelled
            // listing makes this device's task failed or cancelled without touching its
            // configuration.
            final Task<Void> diskTask = disksClient.listDisksAsync(vapixDevice, cancellationTokenSource
                    .getToken()).onSuccessTask(new Continuation<Collection<VapixDisk>, Task<Void>>() {
                                               @Override
                                               public Task<Void> then(Task<Collection<VapixDisk>>
                                                                              listDisksTasks) {
                                                   return verifyDiskListAsync(vapixDevice,
                                                           deviceConfig, listDisksTasks,
                                                           cancellationTokenSource.getToken());
                                               }
                                           });
            allDiskTasks.add(diskTask);
        }
        // Combines the per-device tasks; with an empty configuration list the combined task is
        // already complete.
        return Task.whenAll(allDiskTasks);
    }

    @Override
    public void deliverResult(Task<Void> task) {
        // Cached before passing it on so onStartLoading can redeliver it.
        diskTask = task;
        super.deliverResult(task);
    }

    private Task<Void> verifyDiskListAsync(final VapixDevice vapixDevice,
                                     final SetupDeviceConfiguration deviceConfig,
                                     final Task<Collection<VapixDisk>> listDisksTasks,
                                     final CancellationToken ct) {
        // Starts from a completed task so disk checks can be appended as a sequential chain; a
        // device with no matching disks returns it unchanged.
        Task<Void> resultTask = Task.forResult(null);
        for (final VapixDisk disk : listDisksTasks.getResult()) {
            AxisLog.i("Found disk with ID " + disk.getId());
            if (!isSdDisk(disk)) {
                AxisLog.i("Disk " + disk.getId() + " is not an SD card, ignoring it");
                continue;
            }

            if (isStatusDisconnected(disk)) {
                AxisLog.i("Disk " + disk.getId() +
                        " has no SD card inserted (status=disconnected), ignoring it");
                continue;
            }

            // Each check runs only after the previous one succeeded, so a failing file system
            // check skips the remaining disks of this device.
            resultTask = resultTask.onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) {
                        return verifyFileSystemForDiskAsync(vapixDevice, deviceConfig, ct, disk);
                }
            });

        }
        return resultTask;
    }

    private Task<Void> verifyFileSystemForDiskAsync(final VapixDevice vapixDevice,
                                                    final SetupDeviceConfiguration deviceConfig,
                                                    final CancellationToken ct,
                                                    final VapixDisk disk) {
        // The result of the ext4 check decides whether the disk is recorded; a failed check
        // propagates as a failed task instead of a false result.
        return fileSystemSupport.isFileSystemSupportedAsync(VapixDiskFileSystem
                                    .EXT4, disk, vapixDevice, ct)
        .onSuccess(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                if (task.getResult()) {
                    AxisLog.i("Disk " + disk.getId() + " supports ext4 and is an SD card" +
                            " reader with a card inserted");
                    // Only this branch changes state: an SD storage entry keyed by the disk id is
                    // added to the device configuration.
                    deviceConfig.addStorageInfo(UiStorageInfo.createSdStorageInfo(disk.getId()));
                } else {
                    AxisLog.i("Disk " + disk.getId() + " does not support ext4");
                }
                return null;
            }
        });
    }

    private boolean isStatusDisconnected(VapixDisk disk) {
        return STATUS_DISCONNECTED.equalsIgnoreCase(disk.getStatus());
    }

    private boolean isSdDisk(VapixDisk disk) {
        String diskId = disk.getId();
        // A null id is rejected rather than throwing; for example "SD_DISK" is accepted.
        return diskId != null && diskId.startsWith(SD_DISK);
    }
}
