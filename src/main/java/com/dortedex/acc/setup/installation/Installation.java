/*
 * Runs a staged install for a list of devices as a chain of bolts Tasks, and publishes each change
 * of progress to observers as a new immutable InstallationStatus snapshot. The stages run in a
 * fixed order. First the NVR devices install in parallel, then remote access is prepared, then
 * every device installs in parallel, and last the blob is saved to the web service when the checks
 * allow it. All stages read and write one shared map of DeviceInstallationData keyed by serial
 * number. Stage changes and per-device status reports both replace the current snapshot through
 * synchronized methods, so updates arriving from parallel device sequences are applied one at a
 * time.
 */
package com.dortedex.acc.setup.installation;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.accws.AccWsBoltsClient;
import com.dortedex.acc.setup.installation.nvr.NvrDeviceInstallationInstruction;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.vapix3.applications.ApplicationsClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

class Installation extends Observable {

    /**
     * Forwards every status a device sequence publishes into the overall snapshot. It reads the id
     * field only when update runs, and by then the constructor has assigned it.
     */
    private final Observer DEVICE_INSTALLATION_STATUS_OBSERVER = new Observer() {
        @Override
        public void update(Observable devinstall, Object status) {
            updateStatusWithDeviceStatusChange(id, (DeviceInstallationStatus) status);
        }
    };
    private final String id;
    private final List<DeviceInstallationInstruction> deviceInstallationInstructions;
    /**
     * One entry per serial number. Instructions that share a serial therefore share a single data
     * object, because a later put replaces the earlier one.
     */
    private final Map<String, DeviceInstallationData> deviceInstallationDatas;
    private final String password;
    private final DeviceInstallSequenceFactory installSequenceFactory;
    private final RemoteAccessPreparation remoteAccessPreparation;
    private final AccWsBoltsClient accWsClient;
    private final ApplicationsClient applicationsClient;
    private InstallationStatus currentStatus;

    Installation(String id, List<DeviceInstallationInstruction> insts,
            String password, DeviceInstallSequenceFactory seqFactory,
            RemoteAccessPreparation accessPrep, AccWsBoltsClient accWsClient,
            ApplicationsClient applicationsClient) {

        this.id = id;
        this.deviceInstallationInstructions = insts;
        this.deviceInstallationDatas = createInstallationDatas(insts);
        this.password = password;
        this.installSequenceFactory = seqFactory;
        this.remoteAccessPreparation = accessPrep;
        this.accWsClient = accWsClient;
        this.applicationsClient = applicationsClient;

        // Starts with every device marked not started and the stage at NOT_STARTED. No observer
        // can be registered yet, so this notification reaches no one.
        setInstallationStatus(createInitialStatus(id, insts));
    }

    /**
     * Uses default collaborators. The longer constructor lets a caller pass its own sequence
     * factory, remote-access preparation and clients.
     */
    Installation(String id, List<DeviceInstallationInstruction> insts, String password) {
        this(id, insts, password, new DeviceInstallSequenceFactory(), new RemoteAccessPreparation(),
                new AccWsBoltsClient(), new ApplicationsClient());
    }

    /**
     * Each onSuccessTask stage runs only if the previous stage succeeded. A fault or cancellation
     * skips straight to the final continuation, which always sets DONE. The returned task carries
     * the final status, except that runtime errors and cancellation are passed through as the
     * task's own outcome.
     */
    Task<InstallationStatus> installAsync() {
        AxisLog.i("Installing using the following: " + deviceInstallationInstructions);

        updateStatusWithTask(InstallationTask.INSTALL_NVR);
        return installNvrsAsync(deviceInstallationInstructions, deviceInstallationDatas, password)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        updateStatusWithTask(InstallationTask.PREPARE_REMOTE_ACCESS);
                        return remoteAccessPreparation.prepareForRemoteAccessInstallationAsync(
                                deviceInstallationDatas);
                    }
                }).onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        updateStatusWithTask(InstallationTask.INSTALL_DEVICES);
                        return installDevicesAsync();
                    }
                }).onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        // Save the blob only if some device was installed and remote access is possible
                        DeviceInstallationInstruction arbitraryInstruction =
                                deviceInstallationInstructions.get(0);
                        // The first instruction's data decides remote-access possibility for the
                        // whole installation.
                        DeviceInstallationData arbitraryInstallData = deviceInstallationDatas.
                                get(arbitraryInstruction.getSerialNumber());
                        boolean isRemoteAccessPossible =
                                arbitraryInstallData.isRemoteAccessPossible();
                        if (!isAnyDeviceSuccessfullyInstalled(currentStatus)
                                || !isRemoteAccessPossible) {
                            // Returning null skips the save, and the chain goes on to the DONE
                            // step.
                            return null;
                        }
                        updateStatusWithTask(InstallationTask.SAVE_BLOB);
                        return saveBlobAsync();
                    }
                }).continueWithTask(new Continuation<Void, Task<InstallationStatus>>() {
                    @Override
                    public Task<InstallationStatus> then(Task<Void> task) throws Exception {
                        updateStatusWithTask(InstallationTask.DONE);

                        // Runtime errors and cancellation are passed on to the caller
                        if (task.isFaulted() && task.getError() instanceof RuntimeException) {
                            // Any fault that is not a RuntimeException falls through, so the
                            // caller gets a normal status result instead of an error.
                            return task.cast();
                        }
                        if (task.isCancelled()) {
                            return task.cast();
                        }
                        return Task.forResult(getCurrentStatus());
                    }
                });
    }

    private Map<String, DeviceInstallationData> createInstallationDatas(
            List<DeviceInstallationInstruction> insts) {

        Map<String, DeviceInstallationData> deviceInstallationDataMap = new HashMap<>();
        for (DeviceInstallationInstruction deviceInst : insts) {
            // A new, empty data object is created per serial. Later stages fill it in.
            deviceInstallationDataMap.put(deviceInst.getSerialNumber(),
                    new DeviceInstallationData());
        }
        return deviceInstallationDataMap;
    }

    InstallationStatus getCurrentStatus() {
        return currentStatus;
    }

    private Task<Void> installNvrsAsync(List<DeviceInstallationInstruction> insts,
            final Map<String, DeviceInstallationData> deviceInstallationData, final String password) {

        // Only the NVR instructions picked out by getNvrDevices are installed here, all at once.
        // Task.whenAll finishes when every one has finished.
        Set<NvrDeviceInstallationInstruction> nvrList =
                NvrDeviceInstallationInstruction.getNvrDevices(insts);
        List<Task<Void>> taskList = new ArrayList<>();

        for (NvrDeviceInstallationInstruction nvrDevice : nvrList) {
            NvrInstallationSequence nvrInstallationSequence =
                    new NvrInstallationSequence(nvrDevice);

            // Each NVR gets a token from a source that is not kept, so nothing in this class can
            // cancel the sequence.
            final Task<Void> task = nvrInstallationSequence.setupSequenceAsync(
                    deviceInstallationData, password,
                    new CancellationTokenSource().getToken(), nvrDevice.getSerialNumber());

            taskList.add(task);
        }

        return Task.whenAll(taskList);
    }

    private Task<Void> installDevicesAsync() {
        List<Task<Void>> tasks = new ArrayList<>();

        for (int i = 0; i < deviceInstallationInstructions.size(); i++) {
            final DeviceInstallationInstruction installationInstruction =
                    deviceInstallationInstructions.get(i);
            final String serialNumber = deviceInstallationInstructions.get(i).getSerialNumber();

            final DeviceInstallationData installationData = deviceInstallationDatas.get(serialNumber);
            // Seeds the data with the fingerprint the certificate manager currently holds for this
            // serial, before the device sequence runs.
            updateInstallationDataWithFingerprint(serialNumber, installationData);

            final Task<Void> task = installDeviceAsync(installationInstruction, installationData,
                    password)
                    .onSuccess(new Continuation<Void, Void>() {
                        @Override
                        public Void then(Task<Void> task) throws Exception {
                            // Update blob if device fingerprint does not match blob
                            updateBlobFingerprints(serialNumber, installationData);
                            return null;
                        }
                    });
            tasks.add(task);
        }

        return Task.whenAll(tasks);
    }

    private Task<Void> installDeviceAsync(final DeviceInstallationInstruction
                                                  deviceInstallationInstruction,
                                          DeviceInstallationData deviceInstallationData, String password) {
        final DeviceInstallSequence deviceInstallSequence = installSequenceFactory
                .newInstance(deviceInstallationInstruction, deviceInstallationData);

        // The observer is attached before the sequence starts, so no status report from this
        // device is missed.
        deviceInstallSequence.addObserver(DEVICE_INSTALLATION_STATUS_OBSERVER);
        return deviceInstallSequence
                .setupSequenceAsync(new CancellationTokenSource().getToken(), password)
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        // Remove observer once the sequence has finished
                        deviceInstallSequence.deleteObserver(DEVICE_INSTALLATION_STATUS_OBSERVER);
                        return task;
                    }
                });
    }

    /**
     * Keeps the per-device statuses and replaces only the stage, which also recomputes the average
     * progress.
     */
    private synchronized void updateStatusWithTask(InstallationTask task) {
        setInstallationStatus(createInstallationStatus(getCurrentStatus().getId(), task,
                getCurrentStatus().getDeviceInstallationStatuses()));
    }

    /**
     * Rebuilds the device list in its original order and swaps in the new status wherever the
     * serial matches. A status whose serial is not already in the list is not added.
     */
    private synchronized void updateStatusWithDeviceStatusChange(String id,
                                                                 DeviceInstallationStatus newStatus) {

        List<DeviceInstallationStatus> updatedStatuses = new ArrayList<>();

        for (DeviceInstallationStatus previousStatus : currentStatus.getDeviceInstallationStatuses()) {
            if (previousStatus.getDeviceSerial().equals(newStatus.getDeviceSerial())) {
                updatedStatuses.add(newStatus);
            } else {
                updatedStatuses.add(previousStatus);
            }
        }

        setInstallationStatus(createInstallationStatus(id, getCurrentStatus().getInstallationTask(), updatedStatuses));
    }

    private void updateInstallationDataWithFingerprint(String serialNumber,
                                                       DeviceInstallationData installationData) {

        installationData.setDeviceFingerprint(RemoteAccessManager.getCertificateManager()
                .getDeviceFingerprint(serialNumber));
    }

    /**
     * Compares the fingerprint held by the certificate manager with the one now in the data. The
     * device's value is stored only when it is non-null and differs; two nulls count as equal
     * under TextUtils.equals.
     */
    private void updateBlobFingerprints(String serialNumber, DeviceInstallationData installationData) {
        String fingerprintInBlob = RemoteAccessManager.getCertificateManager()
                .getDeviceFingerprint(serialNumber);
        String fingerprintFromDevice = installationData.getDeviceFingerprint();

        if (fingerprintFromDevice != null && !TextUtils.equals(fingerprintInBlob, fingerprintFromDevice)) {
            RemoteAccessManager.getCertificateManager().storeDeviceFingerprint(serialNumber,
                    fingerprintFromDevice);
        }
    }

    /**
     * On success, the Long the service returns becomes the new blob date. On failure, it logs and
     * starts removing the RemoteAccess application from every device. The continuation returns
     * null in every case, so the returned task does not carry the save error back into the install
     * chain.
     */
    private Task<Void> saveBlobAsync() {
        return accWsClient.saveBlobAsync(SiteResourcesUrlHolder.getAccwsHost(),
                RemoteAccessManager.getBlobDate(), RemoteAccessManager.getCertificateManager().getBlobData())
                .onSuccess(new Continuation<Long, Long>() {
                    @Override
                    public Long then(Task<Long> task) throws Exception {
                        RemoteAccessManager.setBlobDate(task.getResult());
                        return null;
                    }
                }).continueWithTask(new Continuation<Long, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Long> task) throws Exception {
                        if (!task.isFaulted()) {
                            return null;
                        }

                        AxisLog.w("Save blob failed! Trying to delete remote access ACAPs for all devices");
                        // The removal tasks are started but not awaited, so the chain moves on to
                        // DONE while they may still be running.
                        deleteAllRemoteAccessAcapsAsync(deviceInstallationInstructions);
                        return null;
                    }
                });
    }

    private void deleteAllRemoteAccessAcapsAsync(List<DeviceInstallationInstruction> instructions) {
        final CancellationToken dummyCt = new CancellationTokenSource().getToken();
        for (DeviceInstallationInstruction instruction : instructions) {
            applicationsClient.removeApplicationAsync(instruction.toVapixDevice(),
                    "RemoteAccess", dummyCt);
        }
    }

    /**
     * Returns true as soon as one device reports SUCCESS. An empty status list gives false.
     */
    private boolean isAnyDeviceSuccessfullyInstalled(InstallationStatus status) {
        for (DeviceInstallationStatus deviceStatus : status.getDeviceInstallationStatuses()) {
            if (deviceStatus.getResult() == DeviceInstallationStatus.Result.SUCCESS) {
                return true;
            }
        }

        return false;
    }

    private InstallationStatus createInitialStatus(String id,
                                                   List<DeviceInstallationInstruction> insts) {
        List<DeviceInstallationStatus> deviceStatuses = new ArrayList<>();
        for (DeviceInstallationInstruction device : insts) {
            DeviceInstallationStatus status = DeviceInstallationStatus
                    .createNotStartedInstallationStatus(device.getSerialNumber());
            deviceStatuses.add(status);
        }

        return createInstallationStatus(id, InstallationTask.NOT_STARTED, deviceStatuses);
    }

    private InstallationStatus createInstallationStatus(String id,
                                                        InstallationTask task, List<DeviceInstallationStatus> statuses) {
        return new InstallationStatus(id, task, computeTotalProgress(task, statuses), statuses);
    }

    /**
     * Averages the per-device progress with integer division, so it rounds down. For example, 100,
     * 100 and 50 give 250 / 3 = 83. With no devices the result is 100, which keeps the
     * InstallationStatus range check satisfied.
     */
    private int computeTotalProgress(InstallationTask task,
                                     Collection<DeviceInstallationStatus> statuses) {

        if (statuses.size() == 0) {
            return 100;
        }
        int sum = 0;
        for (DeviceInstallationStatus status : statuses) {
            sum += status.getTotalProgress();
        }
        return sum / statuses.size();
    }

    /**
     * setChanged must come first, because java.util.Observable notifies observers only when the
     * changed flag is set. Being synchronized, the field write and the notification happen
     * together for each snapshot.
     */
    private synchronized void setInstallationStatus(InstallationStatus status) {
        currentStatus = status;
        setChanged();
        notifyObservers(status);
    }

    /**
     * Lets the longer constructor take a factory other than this default, which builds a plain
     * DeviceInstallSequence.
     */
    static class DeviceInstallSequenceFactory {
        DeviceInstallSequence newInstance(
                DeviceInstallationInstruction deviceInstruction,
                DeviceInstallationData deviceInstallationData) {

            return new DeviceInstallSequence(deviceInstruction, deviceInstallationData);
        }
    }
}
