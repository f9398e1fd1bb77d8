/*
 * Turns a device's network share storage into a mounted disk through one sequential Bolts chain.
 * NetworkShareAddressing first picks IPv4 or IPv6 and may switch IPv6 on. Next, every listed share
 * has its disk unmounted and is unbound. The share matching the storage nice name is then
 * modified, or a new share is added, with the chosen address. That share is bound to yield a disk
 * id, the disk is mounted while DiskJobAssistant waits for the mount job, and the disk is finally
 * looked up in the device's disk list. Faults anywhere along the way surface as
 * DiskInstallationException.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.InstallationNetworkShareStorageInfo;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.disks.VapixJob;
import com.dortedex.lib.vapix3.disks.networkshare.NetworkShareClient;
import com.dortedex.lib.vapix3.disks.networkshare.VapixNetworkShare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Prepares a network share disk on a device. This includes unmounting, unbinding, binding and mounting disks,
 * as well as updating (or creating) the network share.
 * If no share matching the nice name of the storage exists, it will create one and mount it.
 */
public class NetworkSharePreparation {
    /**
     * In the default constructor, DiskJobAssistant is built on the same DisksClient that starts
     * the unmount and mount jobs it later waits for.
     */
    private final DisksClient disksClient;
    private final NetworkShareClient networkShareClient;
    private final DiskJobAssistant diskJobAssistant;
    private final NetworkShareAddressing networkShareAddressing;

    NetworkSharePreparation() {
        disksClient = new DisksClient();
        networkShareClient = new NetworkShareClient();
        diskJobAssistant = new DiskJobAssistant(disksClient);
        networkShareAddressing = new NetworkShareAddressing();
    }

    /**
     * Takes every collaborator from the caller, whereas the no-argument constructor builds them
     * itself.
     */
    NetworkSharePreparation(DisksClient disksClient, NetworkShareClient networkShareClient,
                            DiskJobAssistant diskJobAssistant,
                            NetworkShareAddressing networkShareAddressing) {
        this.disksClient = disksClient;
        this.networkShareClient = networkShareClient;
        this.diskJobAssistant = diskJobAssistant;
        this.networkShareAddressing = networkShareAddressing;
    }

    /**
     * The steps run strictly in order because each needs the previous one's output: unbinding
     * follows unmounting, and the share id from adding or modifying is what binding uses. Only
     * faults are wrapped at the end, so a cancellation passes through as a cancelled task.
     */
    Task<VapixDisk> prepareNetworkShareAsync(final VapixDevice device,
                                             final InstallationNetworkShareStorageInfo storageInfo,
                                             final CancellationToken ct) {
        // Holds the address type from the first step until addOrModifyNetworkShareAsync needs it,
        // since the steps in between carry share lists instead.
        final Capture<NetworkShareAddressing.NetworkShareAddressType> addressType = new Capture<>();
        return networkShareAddressing.prepareDeviceAndDetermineAddressTypeAsync(device, storageInfo, ct)
                .onSuccess(new Continuation<NetworkShareAddressing.NetworkShareAddressType, Void>() {
                    @Override
                    public Void then(Task<NetworkShareAddressing.NetworkShareAddressType> task) {
                        addressType.set(task.getResult());
                        return null;
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<List<VapixNetworkShare>>>() {
                    @Override
                    public Task<List<VapixNetworkShare>> then(Task<Void> task) {
                        AxisLog.d("Listing disks on " + device);
                        return networkShareClient.listNetworkSharesAsync(device, ct);
                    }
                })
                .onSuccessTask(new Continuation<List<VapixNetworkShare>, Task<Collection<VapixNetworkShare>>>() {
                    @Override
                    public Task<Collection<VapixNetworkShare>> then(Task<List<VapixNetworkShare>> task) throws Exception {
                        AxisLog.d("Unmounting all disks on device " + device);
                        return unmountAllNetworkShareDisksAsync(device, task.getResult(), ct);
                    }
                })
                .onSuccessTask(new Continuation<Collection<VapixNetworkShare>, Task<Collection<VapixNetworkShare>>>() {
                    @Override
                    public Task<Collection<VapixNetworkShare>> then(Task<Collection<VapixNetworkShare>> task) {
                        AxisLog.d("Unbinding all bound network share disks on device " + device);
                        return unbindAllBoundNetworkShareDisksAsync(device, task.getResult(), ct);
                    }
                })
                .onSuccessTask(new Continuation<Collection<VapixNetworkShare>, Task<String>>() {
                    @Override
                    public Task<String> then(Task<Collection<VapixNetworkShare>> task) {
                        AxisLog.d("Adding or updating network share on device " + device);
                        return addOrModifyNetworkShareAsync(device, task.getResult(), storageInfo,
                                addressType.get(), ct);
                    }
                })
                .onSuccessTask(new Continuation<String, Task<String>>() {
                    @Override
                    public Task<String> then(Task<String> task) {
                        AxisLog.d("Binding disk " + task.getResult() + " on device " + device);
                        return bindNetworkShareDiskAsync(device, task.getResult(), ct);
                    }
                })
                .onSuccessTask(new Continuation<String, Task<String>>() {
                    @Override
                    public Task<String> then(Task<String> task) {
                        AxisLog.d("Mounting network share disk " + task.getResult() + " on device " +
                                device);
                        return mountNetworkShareDiskAsync(device, task.getResult(), ct);
                    }
                })
                .onSuccessTask(new Continuation<String, Task<VapixDisk>>() {
                    @Override
                    public Task<VapixDisk> then(Task<String> task) {
                        AxisLog.d("Getting disk " + task.getResult() + " on device " + device);
                        return getDiskFromDeviceAsync(device, task.getResult(), ct);
                    }
                })
                .continueWithTask(new Continuation<VapixDisk, Task<VapixDisk>>() {
                    @Override
                    public Task<VapixDisk> then(Task<VapixDisk> task) {
                        if (task.isFaulted()) {
                            // Every fault is wrapped again with the original as its cause,
                            // including one that NetworkShareAddressing already wrapped.
                            AxisLog.d("Converting to DiskInstallation. Root cause was: " + task.getError());
                            return Task.forError(new DiskInstallationException(task.getError()));
                        }
                        return task;
                    }
                });
    }

    /**
     * Unmounts only shares that report a disk id, starting all the unmounts together and then
     * waiting for every returned job; when no share has a disk, both waits complete at once.
     */
    private Task<Collection<VapixNetworkShare>> unmountAllNetworkShareDisksAsync(
            final VapixDevice device, final Collection<VapixNetworkShare> networkShares,
            final CancellationToken cancellationToken) {
        AxisLog.d("Creating list of jobs for unmount actions");
        ArrayList<Task<VapixJob>> unmountTasks = new ArrayList<>();

        for (VapixNetworkShare networkShare : networkShares) {
            if (networkShare.getDiskId() != null) {
                unmountTasks.add(disksClient.unmountDiskAsync(networkShare.getDiskId(), device, cancellationToken));
            }
        }

        Task<Void> task = Task.whenAllResult(unmountTasks).onSuccessTask(new Continuation<List<VapixJob>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<List<VapixJob>> task) throws Exception {
                ArrayList<Task<Void>> jobIdTasks = new ArrayList<>();

                for (VapixJob vapixJob : task.getResult()) {
                    jobIdTasks.add(diskJobAssistant.waitForJobAsync(device, vapixJob, cancellationToken));
                }
                return Task.whenAll(jobIdTasks);
            }
        });

        // continueWith returns the share list whatever the outcome, so a failed or cancelled
        // unmount or job wait does not stop the preparation.
        return task.continueWith(new Continuation<Void, Collection<VapixNetworkShare>>() {
            @Override
            public Collection<VapixNetworkShare> then(Task<Void> task) throws Exception {
                return networkShares;
            }
        });
    }

    /**
     * Unbinds every listed share by share id whether or not it has a disk; unlike unmounting, any
     * failed unbind fails the whole preparation through onSuccess.
     */
    private Task<Collection<VapixNetworkShare>> unbindAllBoundNetworkShareDisksAsync(
            final VapixDevice device, final Collection<VapixNetworkShare> networkShares,
            final CancellationToken cancellationToken) {
        ArrayList<Task<Void>> unbindTasks = new ArrayList<>();

        for (final VapixNetworkShare networkShare : networkShares) {
            unbindTasks.add(networkShareClient
                    .unbindNetworkShareAsync(device, networkShare.getShareId(), cancellationToken));
        }

        return Task.whenAll(unbindTasks)
                .onSuccess(new Continuation<Void, Collection<VapixNetworkShare>>() {
                    @Override
                    public Collection<VapixNetworkShare> then(Task<Void> task) throws Exception {
                        return networkShares;
                    }
                });
    }

    /**
     * Only the first share whose nice name equals the storage's nice name is modified, and its
     * existing share id is returned. With no match, a new share is added and the string that call
     * yields is used as the share id. Example: with shares named A and B, storage named B modifies
     * B, while storage named C adds a share.
     */
    private Task<String> addOrModifyNetworkShareAsync(final VapixDevice device,
                                                      Collection<VapixNetworkShare> networkShares,
                                                      final InstallationNetworkShareStorageInfo storageInfo,
                                                      final NetworkShareAddressing.NetworkShareAddressType networkShareAddressType,
                                                      CancellationToken ct) {
        for (final VapixNetworkShare networkShare : networkShares) {
            if (networkShare.getNiceName().equals(storageInfo.getNiceName())) {
                return networkShareClient
                        .modifyNetworkShareAsync(device, networkShare.getShareId(), storageInfo.getNiceName(),
                                NetworkShareAddressing.getAddressFromStorageInfo(storageInfo, networkShareAddressType),
                                storageInfo.getShareName(), storageInfo.getUsername(), storageInfo.getPassword(),
                                ct)
                        .onSuccess(new Continuation<Void, String>() {
                            @Override
                            public String then(Task<Void> task) throws Exception {
                                return networkShare.getShareId();
                            }
                        });
            }
        }

        return networkShareClient
                .addNetworkShareAsync(device, storageInfo.getNiceName(),
                        NetworkShareAddressing.getAddressFromStorageInfo(storageInfo, networkShareAddressType),
                        storageInfo.getShareName(), storageInfo.getUsername(), storageInfo.getPassword(), ct);
    }

    /**
     * The string result of the bind call is used downstream as the disk id to mount.
     */
    private Task<String> bindNetworkShareDiskAsync(VapixDevice device, String networkShareId, CancellationToken ct) {
        return networkShareClient.bindNetworkShareAsync(device, networkShareId, false, ct);
    }

    /**
     * Returns the disk id reported by the finished mount job, not the argument, once
     * DiskJobAssistant has seen the job complete.
     */
    private Task<String> mountNetworkShareDiskAsync(final VapixDevice device, String diskId, final CancellationToken ct) {
        return disksClient.mountDiskAsync(diskId, device, ct).onSuccessTask(new Continuation<VapixJob, Task<String>>() {
            @Override
            public Task<String> then(Task<VapixJob> task) {
                final VapixJob job = task.getResult();
                return diskJobAssistant.waitForJobAsync(device, job, ct).onSuccess(new Continuation<Void, String>() {
                    @Override
                    public String then(Task<Void> waitTask) {
                        return job.getDiskId();
                    }
                });
            }
        });
    }

    /**
     * Searches the full disk list for an id equal to diskId; if none matches, the
     * DiskInstallationException thrown inside onSuccessTask faults the returned task.
     */
    private Task<VapixDisk> getDiskFromDeviceAsync(VapixDevice device, final String diskId, CancellationToken ct) {
        return disksClient
                .listDisksAsync(device, ct)
                .onSuccessTask(new Continuation<Collection<VapixDisk>, Task<VapixDisk>>() {
                    @Override
                    public Task<VapixDisk> then(Task<Collection<VapixDisk>> task) throws DiskInstallationException {
                        for (VapixDisk disk : task.getResult()) {
                            if (disk.getId().equals(diskId)) {
                                return Task.forResult(disk);
                            }
                        }

                        throw new DiskInstallationException("No disk found with ID " + diskId);
                    }
                });
    }
}
