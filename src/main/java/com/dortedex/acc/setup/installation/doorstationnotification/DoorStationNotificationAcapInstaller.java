/*
 * Adapts the generic ACAP installer to the door station notification application by supplying its
 * file name, upload and removal decisions, start timing and configuration. The package file is
 * chosen from the device's CPU architecture. Upload is requested only when the application is not
 * installed, and removal is never requested. Starting waits a fixed time and then retries failed
 * attempts at one-second steps up to a cap. Configuration gets a salt and notification URL from
 * ACC WS and passes them to the application on the device. It then uses the sender data the device
 * returns to register and subscribe that sender for each reported event type.
 */
package com.dortedex.acc.setup.installation.doorstationnotification;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.notifications.AcapNotificationsBoltsClient;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.acap.AcapAsset;
import com.dortedex.acc.setup.installation.acap.AcapInstaller;
import com.dortedex.acc.setup.installation.acap.CpuArchitectureSupport;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.acap.model.AcapConfigurationResponse;
import com.dortedex.lib.notification.acap.model.ConfigurationResponseData;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.applications.ApplicationsClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class DoorStationNotificationAcapInstaller extends AcapInstaller {
    private static final String DOORSTATION_NOTIFICATION_APPLICATION_NAME = "drstn_notifier";
    private static final String DOORSTATION_NOTIFICATION_ASSET_FILENAME_MIPS = "AXIS_Door_Station_Notifier_1_0_mipsisa32r2el.eap";
    private static final String DOORSTATION_NOTIFICATION_ASSET_FILENAME_ARM_V7_HF = "AXIS_Door_Station_Notifier_1_1-1_armv7hf.eap";
    /**
     * Pause returned by waitForAcapToBeConfigurableAsync before configuration is attempted.
     */
    private static final int WAIT_TIME_BETWEEN_START_AND_CONFIGURATION_MILLIS = 3000;
    /**
     * Wait before the first start attempt; it is also the starting value of the accumulated delay
     * that the retry loop compares with MAX_DELAY_MILLIS.
     */
    private static final int INITIAL_DELAY_MILLIS = 6000;
    private static final int RETRY_DELAY_MILLIS = 1000;
    /**
     * Retrying stops once the accumulated delay reaches this value: starting at 6000 and adding
     * 1000 per retry gives totals 6000 through 15000, so there are at most 10 start attempts.
     */
    private static final int MAX_DELAY_MILLIS = 15000;
    private static final int NO_DELAY = 0;
    private final AcapConfigurationPreparation acapConfigurationPreparation;
    private final AcapNotificationsBoltsClient acapClient;
    private final AcapConfigurationRegistrationSubscription acapConfigurationRegistrationSubscription;
    private final CpuArchitectureSupport cpuArchitectureSupport;

    DoorStationNotificationAcapInstaller() {
        // Production wiring; the second constructor takes every collaborator, including the
        // application name passed to the base class.
        this(
                new ApplicationsClient(),
                new AcapAsset(),
                DOORSTATION_NOTIFICATION_APPLICATION_NAME,
                new AcapConfigurationPreparation(),
                new AcapNotificationsBoltsClient(),
                new AcapConfigurationRegistrationSubscription(),
                new CpuArchitectureSupport()
        );
    }

    DoorStationNotificationAcapInstaller(
            ApplicationsClient applicationsClient,
            AcapAsset acapAsset,
            String acapName,
            AcapConfigurationPreparation acapConfigurationPreparation,
            AcapNotificationsBoltsClient acapClient,
            AcapConfigurationRegistrationSubscription acapConfigurationRegistrationSubscription,
            CpuArchitectureSupport cpuArchitectureSupport
    ) {
        super(applicationsClient, acapAsset, acapName);
        this.acapConfigurationPreparation = acapConfigurationPreparation;
        this.acapClient = acapClient;
        this.acapConfigurationRegistrationSubscription = acapConfigurationRegistrationSubscription;
        this.cpuArchitectureSupport = cpuArchitectureSupport;
    }

    @Override
    protected Task<String> getAcapFilenameAsync(VapixDevice device, CancellationToken ct) {
        // Resolves the CPU architecture first; an unsupported architecture throws inside the
        // continuation, and Bolts turns that into a faulted task.
        return cpuArchitectureSupport.getArchitectureAsync(device, ct).onSuccess(new Continuation<CpuArchitectureSupport.Architecture, String>() {
            @Override
            public String then(Task<CpuArchitectureSupport.Architecture> task) throws DoorStationNotificationInstallationException {
                return filenameFromArchitecture(task.getResult());
            }
        });
    }

    @Override
    protected Task<Boolean> shouldRemoveAcapAsync(VapixDevice device, CancellationToken ct) {
        // The base installer is never asked to remove an existing copy.
        return Task.forResult(false);
    }

    @Override
    protected Task<Boolean> shouldUploadAcapAsync(VapixDevice device, CancellationToken ct) {
        return isAcapInstalledAsync(device, ct)
                .onSuccess(new Continuation<Boolean, Boolean>() {
                    @Override
                    public Boolean then(Task<Boolean> task) {
                        // Upload only when the application is missing: installed = true yields
                        // false.
                        return !task.getResult();
                    }
                });
    }

    @Override
    protected Task<Void> startAcapAsync(final VapixDevice device, final CancellationToken ct) {
        AxisLog.i("Waiting for " + INITIAL_DELAY_MILLIS + " milliseconds before trying to start " + DOORSTATION_NOTIFICATION_APPLICATION_NAME + " on device: " + device);
        // After the initial wait, the retrying overload makes its first attempt with no extra
        // delay and an accumulated total equal to that wait.
        return Task.<Void>delay(INITIAL_DELAY_MILLIS).onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                return startAcapAsync(device, NO_DELAY, INITIAL_DELAY_MILLIS, ct);
            }
        });
    }

    @Override
    protected Task<Void> waitForAcapToBeConfigurableAsync(VapixDevice device, CancellationToken ct) {
        AxisLog.i("Wait for " + WAIT_TIME_BETWEEN_START_AND_CONFIGURATION_MILLIS + " milliseconds before configuring ACAP");
        return Task.delay(WAIT_TIME_BETWEEN_START_AND_CONFIGURATION_MILLIS);
    }

    @Override
    protected Task<Void> configureAcapAsync(final VapixDevice device, DeviceInstallationData deviceInstallationData, final CancellationToken ct) {
        // Read once, so preparation, registration and subscription all use the same host.
        final String accWsHost = SiteResourcesUrlHolder.getAccwsHost();
        // These captures carry the event types and sender ID from the device's response to the
        // last step, which only receives the registration result.
        final Capture<Set<String>> eventTypes = new Capture<>();
        final Capture<String> senderId = new Capture<>();
        return acapConfigurationPreparation.prepareAsync(accWsHost, ct).onSuccessTask(new Continuation<AcapConfigurationData, Task<AcapConfigurationResponse>>() {
            @Override
            public Task<AcapConfigurationResponse> then(Task<AcapConfigurationData> task) {
                return acapClient.configureAsync(device, task.getResult().getSalt(), task.getResult().getUrl(), ct);
            }
        }).onSuccessTask(new Continuation<AcapConfigurationResponse, Task<Void>>() {
            @Override
            public Task<Void> then(Task<AcapConfigurationResponse> task) {
                AcapConfigurationResponse response = task.getResult();
                ConfigurationResponseData data = response.getData();
                // Copying the array into a HashSet drops duplicate event types, so each type is
                // registered and subscribed once; the same set is passed to both steps.
                Set<String> eventTypeSet = new HashSet<>(Arrays.asList(data.getEventTypes()));
                eventTypes.set(eventTypeSet);
                senderId.set(data.getSenderId());
                return acapConfigurationRegistrationSubscription.registerDeviceAsync(accWsHost, data.getSecret(), data.getNsKeyHash(), data.getSenderId(), eventTypeSet, ct);
            }
        }).onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                return acapConfigurationRegistrationSubscription.subscribeToEventsAsync(accWsHost, senderId.get(), eventTypes.get(), ct);
            }
        });
    }

    // Retries starting the ACAP until the accumulated delay reaches MAX_DELAY_MILLIS.
    private Task<Void> startAcapAsync(final VapixDevice device, long delay, final long totalDelay, final CancellationToken ct) {
        // continueWithTask runs on both success and failure. A fault with an accumulated total
        // below the cap schedules another attempt after RETRY_DELAY_MILLIS and adds that delay to
        // the total. A fault at a total of 15000 ends the retries.
        return startAcapAsync(device, delay, ct).continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                if (task.isFaulted()) {
                    long currentTotalDelay = totalDelay;
                    final long startDelay = RETRY_DELAY_MILLIS;
                    if (currentTotalDelay < MAX_DELAY_MILLIS) {
                        long newTotalDelay = currentTotalDelay + startDelay;
                        return startAcapAsync(device, startDelay, newTotalDelay, ct);
                    } else {
                        AxisLog.w("Failed to start " + DOORSTATION_NOTIFICATION_APPLICATION_NAME + " on device: " + device);
                    }
                } else {
                    AxisLog.i(DOORSTATION_NOTIFICATION_APPLICATION_NAME + " successfully started on device: " + device);
                }
                // Returning the original task passes its outcome through: success, or the last
                // failure once retries are used up.
                return task;
            }
        });
    }

    private Task<Void> startAcapAsync(final VapixDevice device, long delay, final CancellationToken ct) {
        AxisLog.i("Delaying for " + delay + " milliseconds before trying to start " + DOORSTATION_NOTIFICATION_APPLICATION_NAME + " on device: " + device);
        // onSuccessTask means a failed or cancelled delay skips the start attempt.
        return Task.<Void>delay(delay)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        AxisLog.i("Trying to start " + DOORSTATION_NOTIFICATION_APPLICATION_NAME + " on device: " + device);
                        // The qualified super call reaches the base class's two-argument start
                        // rather than this class's override, which would wait and retry again.
                        return DoorStationNotificationAcapInstaller.super.startAcapAsync(device, ct);
                    }
                });
    }

    private String filenameFromArchitecture(CpuArchitectureSupport.Architecture architecture) throws DoorStationNotificationInstallationException {
        // Only ARM v7 hard-float and MIPS have a packaged file; any other value throws the
        // installation exception, which faults the filename task.
        switch (architecture) {
            case ARM_V7_HF: return DOORSTATION_NOTIFICATION_ASSET_FILENAME_ARM_V7_HF;
            case MIPS: return DOORSTATION_NOTIFICATION_ASSET_FILENAME_MIPS;
            default: throw new DoorStationNotificationInstallationException(architecture + "isn't a valid architecture for the mobile installation of the door station notifier ACAP");
        }
    }
}
