/*
 * Runs one device's installation as a single chain of asynchronous Bolts tasks and reports its
 * status to Observable listeners at every stage. setupSequenceAsync first reads
 * multi-port/multi-view status. It then runs twelve further steps in a fixed order, each only
 * after the previous one succeeded, and each gets the same instruction, the shared
 * DeviceInstallationData and the cancellation token. Before each step it records an ongoing status
 * with a percentage from ProgressCalculator, and a final continuation turns the chain's outcome
 * into a done or failed status. Every read and write of the current status goes through one lock,
 * and each write notifies observers.
 */
package com.dortedex.acc.setup.installation;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.actionrules.ActionRulesInstallation;
import com.dortedex.acc.setup.installation.audio.AudioInstallation;
import com.dortedex.acc.setup.installation.capturefrequency.CaptureFrequencyInstallation;
import com.dortedex.acc.setup.installation.dns.DnsInstallation;
import com.dortedex.acc.setup.installation.doorstationnotification.DoorStationNotificationInstallation;
import com.dortedex.acc.setup.installation.multiportmultiview.MultiPortMultiViewPreparation;
import com.dortedex.acc.setup.installation.remoteaccess.RemoteAccessInstallation;
import com.dortedex.acc.setup.installation.storage.StorageInstallation;
import com.dortedex.acc.setup.installation.streamprofiles.StreamProfileInstallation;
import com.dortedex.acc.setup.installation.time.TimeInstallation;
import com.dortedex.acc.setup.installation.user.UserInstallation;
import com.dortedex.acc.setup.installation.vmd.VmdInstallation;
import com.dortedex.acc.setup.installation.webguiparameters.WebGuiParametersInstallation;
import com.dortedex.lib.log.AxisLog;

import java.util.Observable;

class DeviceInstallSequence extends Observable {

    /**
     * Counts the preparation read plus the twelve continuation steps. ProgressCalculator accepts
     * step indexes 0 to 12, so adding a step without raising this makes the thirteenth advance()
     * throw IllegalArgumentException, which faults the chain as a RuntimeException.
     */
    private static final int NUMBER_OF_INSTALLATION_STEPS = 13;

    /**
     * Guards installationStatus so another thread reading it sees the latest status written by the
     * continuations, and so a failure can read the current task and replace the status as one
     * step.
     */
    private final Object installationStatusLock = new Object();
    private final DeviceInstallationInstruction installationInstruction;
    private final DeviceInstallationData deviceInstallationData;
    private DeviceInstallationStatus installationStatus;

    private final MultiPortMultiViewPreparation multiPortMultiViewPreparation;
    private final DnsInstallation dnsInstallation;
    private final TimeInstallation timeInstallation;
    private final CaptureFrequencyInstallation captureFrequencyInstallation;
    private final WebGuiParametersInstallation webGuiParametersInstallation;
    private final AudioInstallation audioInstallation;
    private final StorageInstallation storageInstallation;
    private final StreamProfileInstallation streamProfileInstallation;
    private final VmdInstallation vmdInstallation;
    private final DoorStationNotificationInstallation doorStationNotificationInstallation;
    private final ActionRulesInstallation actionRulesInstallation;
    private final RemoteAccessInstallation remoteAccessInstallation;
    private final UserInstallation userInstallation;

    /**
     * Takes every step object from the caller, so each step can be replaced. Starts in a
     * not-started status, which needs a non-null instruction for its serial number.
     */
    DeviceInstallSequence(DeviceInstallationInstruction instruction, DeviceInstallationData deviceInstallationData,
                          MultiPortMultiViewPreparation multiPortMultiViewPreparation,
                          DnsInstallation dnsInstallation,
                          TimeInstallation timeInstallation,
                          CaptureFrequencyInstallation captureFrequencyInstallation,
                          WebGuiParametersInstallation webGuiParametersInstallation,
                          AudioInstallation audioInstallation,
                          StorageInstallation storageInstallation,
                          StreamProfileInstallation streamProfileInstallation,
                          VmdInstallation vmdInstallation,
                          DoorStationNotificationInstallation doorStationNotificationInstallation,
                          ActionRulesInstallation actionRulesInstallation,
                          RemoteAccessInstallation remoteAccessInstallation,
                          UserInstallation userInstallation) {
        this.installationInstruction = instruction;
        this.deviceInstallationData = deviceInstallationData;
        this.installationStatus = DeviceInstallationStatus.createNotStartedInstallationStatus(instruction.getSerialNumber());
        this.multiPortMultiViewPreparation = multiPortMultiViewPreparation;
        this.dnsInstallation = dnsInstallation;
        this.timeInstallation = timeInstallation;
        this.captureFrequencyInstallation = captureFrequencyInstallation;
        this.webGuiParametersInstallation = webGuiParametersInstallation;
        this.audioInstallation = audioInstallation;
        this.storageInstallation = storageInstallation;
        this.streamProfileInstallation = streamProfileInstallation;
        this.vmdInstallation = vmdInstallation;
        this.doorStationNotificationInstallation = doorStationNotificationInstallation;
        this.actionRulesInstallation = actionRulesInstallation;
        this.remoteAccessInstallation = remoteAccessInstallation;
        this.userInstallation = userInstallation;
    }

    /**
     * Creates a fresh default instance of each of the thirteen step objects.
     */
    DeviceInstallSequence(DeviceInstallationInstruction installationInstruction,
                          DeviceInstallationData deviceInstallationData) {
        this(installationInstruction,
                deviceInstallationData,
                new MultiPortMultiViewPreparation(),
                new DnsInstallation(),
                new TimeInstallation(),
                new CaptureFrequencyInstallation(),
                new WebGuiParametersInstallation(),
                new AudioInstallation(),
                new StorageInstallation(),
                new StreamProfileInstallation(),
                new VmdInstallation(),
                new DoorStationNotificationInstallation(),
                new ActionRulesInstallation(),
                new RemoteAccessInstallation(),
                new UserInstallation());
    }

    /**
     * Reads under the same lock as the writers, so a caller on another thread gets the most
     * recently stored status.
     */
    public DeviceInstallationStatus getInstallationStatus() {
        synchronized (installationStatusLock) {
            return installationStatus;
        }
    }

    /**
     * The returned task completes normally on success, on a DeviceInstallationException and on
     * cancellation; those outcomes show only in the status. It stays faulted only for
     * RuntimeExceptions. The password reaches only the user step.
     */
    Task<Void> setupSequenceAsync(CancellationToken ct, String password) {
        // Final copies so the anonymous continuations below can capture them.
        final CancellationToken finalCt = ct;
        final String finalPassword = password;
        // One calculator per run, advanced once by each continuation; the steps run one after
        // another, so it is never advanced by two continuations at once.
        final ProgressCalculator progress = new ProgressCalculator(NUMBER_OF_INSTALLATION_STEPS);

        // Published synchronously before the first asynchronous call, so observers see progress 0
        // with PREPARATION even if the preparation read fails at once.
        setInstallationStatusOngoing(0, DeviceInstallationTask.PREPARATION);

        // Each onSuccessTask continuation runs only when the task before it succeeded. A fault or
        // cancellation skips every remaining step and goes straight to the continueWithTask at the
        // end.
        return multiPortMultiViewPreparation.readMultiPortMultiViewStatusAsync(installationInstruction, deviceInstallationData, ct)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // First advance: step 1 of 13 gives (1 * 100) / 13 = 7 percent, and each
                        // later step adds about 7, truncated.
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.DNS_INSTALLATION);
                        return dnsInstallation.installDnsAsync(installationInstruction, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.TIME_INSTALLATION);
                        return timeInstallation.installTimeAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.CAPTURE_FREQUENCY_INSTALLATION);
                        return captureFrequencyInstallation.installCaptureFrequencyAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.WEB_GUI_PARAMETERS_INSTALLATION);
                        return webGuiParametersInstallation.setParametersAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.AUDIO_INSTALLATION);
                        return audioInstallation.installAudioAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.STORAGE_INSTALLATION);
                        return storageInstallation.installStorageAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.STREAM_PROFILES_INSTALLATION);
                        return streamProfileInstallation.installStreamProfilesAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.VMD_INSTALLATION);
                        return vmdInstallation.installVmdAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.DOOR_STATION_NOTIFICATION);
                        return doorStationNotificationInstallation.installDoorStationNotificationAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.ACTION_RULES_INSTALLATION);
                        return actionRulesInstallation.installActionRulesAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // Progress and task are recorded before the check, so even a skipped step
                        // moves the percentage and shows REMOTE_ACCESS_INSTALLATION as the current
                        // task.
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.REMOTE_ACCESS_INSTALLATION);
                        // The flag is read when this step runs, so it reflects whatever earlier
                        // steps stored in the shared data; it defaults to false.
                        if (!deviceInstallationData.isRemoteAccessPossible()) {
                            AxisLog.i("Skip remote access installation for device: " + installationInstruction);
                            // A completed task lets the chain go on to the user step as if remote
                            // access had succeeded.
                            return Task.forResult(null);
                        }
                        return remoteAccessInstallation.installRemoteAccessAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // Last advance: step 12 gives 1200 / 13 = 92 percent. No ongoing status
                        // reaches 100; completion is reported by the done status instead.
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.USER_INSTALLATION);
                        return userInstallation.installUsersAsync(installationInstruction, deviceInstallationData, finalPassword, finalCt);
                    }
                })
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        if (task.isFaulted()) {
                            Exception exception = task.getError();
                            if (exception instanceof DeviceInstallationException) {
                                // The failed status keeps the task of the step that was running,
                                // taken from the last ongoing status.
                                setInstallationStatusFailed((DeviceInstallationException) exception);
                                return Task.forResult(null); // Swallow exception on device error
                            } else if (exception instanceof RuntimeException) {
                                // Returning the faulted task leaves the status at its last ongoing
                                // value and hands the RuntimeException to the caller.
                                return task; // Programming error has occurred - continue exception propagation
                            } else {
                                // Any other checked exception is rethrown as a RuntimeException
                                // with the original as cause. Bolts turns this into a fault of the
                                // returned task, again without a failed status.
                                throw new RuntimeException("Programming error, exception of wrong type: " + exception.getClass(), task.getError());
                            }
                        }
                        if (task.isCancelled()) {
                            // Recorded as a failure of the step in progress, as a device error is.
                            setInstallationStatusFailed(new DeviceInstallationException("Installation step was cancelled"));
                            return Task.forResult(null);
                        }
                        // Reached only when no step faulted or was cancelled.
                        setInstallationStatusDone();
                        return Task.forResult(null);
                    }
                });
    }

    /**
     * The ongoing status carries the overall percentage and the step now starting, keyed by the
     * instruction's serial number.
     */
    private void setInstallationStatusOngoing(int totalProgress, DeviceInstallationTask task) {
        setInstallationStatus(DeviceInstallationStatus.createOngoingInstallationStatus(
                installationInstruction.getSerialNumber(), totalProgress, task));
    }

    private void setInstallationStatusDone() {
        setInstallationStatus(DeviceInstallationStatus.createSuccessfulInstallationStatus(
                installationInstruction.getSerialNumber()));
    }

    /**
     * Holds the lock while reading the current task and writing the new status, so no other update
     * can come between them. The nested lock in setInstallationStatus is the same monitor, which
     * Java lets the owning thread re-enter.
     */
    private void setInstallationStatusFailed(DeviceInstallationException exception) {
        synchronized (installationStatusLock) {
            setInstallationStatus(DeviceInstallationStatus.createFailedInstallationStatus(
                    installationInstruction.getSerialNumber(),
                    exception,
                    installationStatus.getTask())
            );
        }
    }

    private void setInstallationStatus(DeviceInstallationStatus status) {
        synchronized (installationStatusLock) {
            this.installationStatus = status;
            // notifyObservers does nothing unless setChanged was called first, and it clears that
            // flag, so each update needs both calls. Observers run on the calling thread while the
            // lock is held, and they receive statuses in the order they were stored.
            setChanged();
            notifyObservers(installationStatus);
        }
    }

    /**
     * Turns a count of completed steps into a whole percentage that only moves forward and stays
     * below stepCount.
     */
    private static class ProgressCalculator {
        private final int stepCount;
        private int currentStep = 0;

        ProgressCalculator(int stepCount) {
            this.stepCount = stepCount;
        }

        /**
         * Moves one step. With stepCount 13 the twelfth call reaches index 12, and a thirteenth
         * call throws.
         */
        ProgressCalculator advance() {
            return setCurrentStep(currentStep + 1);
        }

        ProgressCalculator setCurrentStep(int currentStep) {
            // An equal index passes, so setting the same step again is allowed; only a lower one
            // is rejected.
            if (currentStep < this.currentStep) {
                throw new IllegalArgumentException("Progress cannot go backwards");
            } else if (currentStep >= stepCount) {
                throw new IllegalArgumentException("Progress cannot be higher than 100%");
            }
            this.currentStep = currentStep;
            return this;
        }

        int getProgress() {
            // Multiplies before dividing so integer division keeps small steps: 1 / 13 * 100 would
            // give 0, while 100 / 13 gives 7.
            return (currentStep * 100) / stepCount;
        }
    }
}
