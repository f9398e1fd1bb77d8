package com.dortedex.acc.setup.installation.vmd;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.acc.setup.vmd.VmdSupport;
import com.dortedex.acc.setup.vmd.VmdType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.applications.ApplicationsClient;
import com.dortedex.lib.vapix3.applications.VapixApplicationAlreadyRunningException;

/**
 * Installer of motion detection. The recording action rules trigger on the VMD3 motion events, so
 * the device must support VMD3 and its motion detection application must run.
 */
public class VmdInstallation {

    /**
     * Package name of the motion detection (VMD3) application that comes with the device.
     */
    private static final String VMD3_APPLICATION_NAME = "vmd";

    private final VmdSupport vmdSupport;
    private final ApplicationsClient applicationsClient;

    /**
     * Default constructor
     */
    public VmdInstallation() {
        this(new VmdSupport(), new ApplicationsClient());
    }

    /**
     * Constructor.
     *
     * @param vmdSupport         Reads which VMD type the device supports.
     * @param applicationsClient The client used to start the motion detection application.
     */
    public VmdInstallation(VmdSupport vmdSupport, ApplicationsClient applicationsClient) {
        this.vmdSupport = vmdSupport;
        this.applicationsClient = applicationsClient;
    }

    /**
     * Checks that the device supports VMD3 and starts its motion detection application. An
     * application that already runs counts as started.
     *
     * @param deviceInstallationInstruction The device.
     * @param deviceInstallationData        The installation data.
     * @param ct                            The cancellation token, that can be used to cancel the task.
     * @return The task that will execute the installation.
     */
    public Task<Void> installVmdAsync(DeviceInstallationInstruction deviceInstallationInstruction,
                                      DeviceInstallationData deviceInstallationData,
                                      final CancellationToken ct) {
        final VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();

        AxisLog.i("Installing motion detection on device " + deviceInstallationInstruction);

        return vmdSupport.getBestSupportedVmdTypeAsync(vapixDevice, ct)
                .onSuccessTask(new Continuation<VmdType, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<VmdType> task) {
                        if (task.getResult() != VmdType.VMD3) {
                            return Task.forError(new VmdInstallationException(
                                    "Device does not support VMD3, best supported: " + task.getResult()));
                        }
                        return startVmd3Async(vapixDevice, ct);
                    }
                })
                .continueWith(
                        new TranslateErrorContinuation<VmdInstallationException>(VmdInstallationException.class) {
                            @Override
                            protected VmdInstallationException createException(Exception rootCause) {
                                return new VmdInstallationException("Failed to install motion detection", rootCause);
                            }
                        });
    }

    private Task<Void> startVmd3Async(VapixDevice vapixDevice, CancellationToken ct) {
        return applicationsClient.startApplicationAsync(vapixDevice, VMD3_APPLICATION_NAME, ct)
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        if (task.isFaulted() && task.getError() instanceof VapixApplicationAlreadyRunningException) {
                            AxisLog.i("Motion detection already running");
                            return Task.forResult(null);
                        }
                        return task;
                    }
                });
    }
}
