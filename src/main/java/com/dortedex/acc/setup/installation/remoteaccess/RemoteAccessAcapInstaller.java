/*
 * Adapts the generic ACAP installer to the Remote Access package by overriding the hooks that the
 * base AcapInstaller calls. The installer picks the package file from the device's CPU
 * architecture and asks for removal whenever the ACAP is already installed. It polls the device
 * until the ACAP reports that it can be configured, then hands configuration to
 * RemoteAccessAcapConfiguration. The order in which these hooks run is decided by AcapInstaller.
 */
package com.dortedex.acc.setup.installation.remoteaccess;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.acap.AcapAsset;
import com.dortedex.acc.setup.installation.acap.AcapInstaller;
import com.dortedex.acc.setup.installation.acap.CpuArchitectureSupport;
import com.dortedex.acc.setup.installation.acap.RemoteAccessConfigurableSupport;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.applications.ApplicationsClient;

/**
 * Installs the Remote Access ACAP.
 */
public class RemoteAccessAcapInstaller extends AcapInstaller {

    public static final String REMOTE_ACCESS_ACAP_NAME = "RemoteAccess";
    private static final String REMOTE_ACCESS_ACAP_FILENAME_ARM_A5S = "RemoteAccess_1_14_ARM-A5S.eap";
    private static final String REMOTE_ACCESS_ACAP_FILENAME_ARM_S2L = "RemoteAccess_1_14_1_ARM-S2L.eap";
    private static final String REMOTE_ACCESS_ACAP_FILENAME_MIPS = "RemoteAccess_1_14_MIPS.eap";

    /**
     * Pause between readiness checks in waitForRemoteAccessAcapAsync.
     */
    private static final int DEFAULT_POLL_INTERVAL_MILLIS = 2000;
    private final CpuArchitectureSupport cpuArchitectureSupport;
    private final RemoteAccessAcapConfiguration remoteAccessAcapConfiguration;
    private final RemoteAccessConfigurableSupport remoteAccessConfigurableSupport;

    RemoteAccessAcapInstaller (ApplicationsClient applicationsClient, AcapAsset acapAsset,
                               CpuArchitectureSupport cpuArchitectureSupport,
                               RemoteAccessAcapConfiguration remoteAccessAcapConfiguration,
                               RemoteAccessConfigurableSupport remoteAccessConfigurableSupport) {
        super(applicationsClient, acapAsset, REMOTE_ACCESS_ACAP_NAME);
        this.cpuArchitectureSupport = cpuArchitectureSupport;
        this.remoteAccessAcapConfiguration = remoteAccessAcapConfiguration;
        this.remoteAccessConfigurableSupport = remoteAccessConfigurableSupport;
    }

    /**
     * Builds default collaborators, including a RemoteAccessAcapConfiguration with its own default
     * clients.
     */
    RemoteAccessAcapInstaller() {
        this(new ApplicationsClient(), new AcapAsset(), new CpuArchitectureSupport(), new RemoteAccessAcapConfiguration(),
                new RemoteAccessConfigurableSupport());
    }

    /**
     * Resolves the architecture asynchronously and maps it to a package filename. An unsupported
     * architecture throws inside the continuation, so the returned task faults with a
     * RemoteAccessInstallationException.
     */
    @Override
    protected Task<String> getAcapFilenameAsync(final VapixDevice vapixDevice, CancellationToken ct) {
        return cpuArchitectureSupport.getArchitectureAsync(vapixDevice, ct)
                .onSuccess(new Continuation<CpuArchitectureSupport.Architecture, String>() {
                    @Override
                    public String then(Task<CpuArchitectureSupport.Architecture> task) throws RemoteAccessInstallationException {
                        return filenameFromArchitecture(task.getResult());
                    }
                });
    }

    /**
     * Returns the installed check unchanged: true, meaning remove, whenever the Remote Access ACAP
     * is found installed.
     */
    @Override
    protected Task<Boolean> shouldRemoveAcapAsync(final VapixDevice vapixDevice, final CancellationToken ct) {
        return isAcapInstalledAsync(vapixDevice, ct);
    }

    @Override
    protected Task<Void> waitForAcapToBeConfigurableAsync(VapixDevice vapixDevice, final CancellationToken ct) {
        return waitForRemoteAccessAcapAsync(vapixDevice, ct);
    }

    @Override
    protected Task<Void> configureAcapAsync(final VapixDevice vapixDevice,
                                            final DeviceInstallationData deviceInstallationData,
                                            final CancellationToken ct) {
        AxisLog.d("Starting Remote Access ACAP configuration.");
        return remoteAccessAcapConfiguration.configure(vapixDevice, deviceInstallationData, ct);
    }

    /**
     * ARM v6 and ARM v7 both use the A5S build, and hard-float ARM v7 uses the S2L build; every
     * other architecture value reaches default and throws.
     */
    private String filenameFromArchitecture(CpuArchitectureSupport.Architecture architecture) throws RemoteAccessInstallationException {
        switch (architecture) {
            case MIPS:
                return REMOTE_ACCESS_ACAP_FILENAME_MIPS;
            case ARM_V6:
            case ARM_V7:
                return REMOTE_ACCESS_ACAP_FILENAME_ARM_A5S;
            case ARM_V7_HF:
                return REMOTE_ACCESS_ACAP_FILENAME_ARM_S2L;
            default:
                throw new RemoteAccessInstallationException(architecture + "isn't a valid architecture for the " +
                        "mobile installation of the remote access ACAP.");
        }
    }

    /**
     * Polls recursively: a ready result completes at once, otherwise it waits
     * DEFAULT_POLL_INTERVAL_MILLIS and checks again. There is no attempt limit, so the loop ends
     * only when a check reports ready or a check or delay task fails or is cancelled. The token is
     * passed only to the readiness check.
     */
    private Task<Void> waitForRemoteAccessAcapAsync(final VapixDevice vapixDevice,
                                                    final CancellationToken ct) {
        return remoteAccessConfigurableSupport.isAcapReadyForConfiguration(vapixDevice, ct)
                .onSuccessTask(new Continuation<Boolean, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Boolean> task) {
                        if (task.getResult()) {
                            return Task.forResult(null);
                        }
                        return Task.delay(DEFAULT_POLL_INTERVAL_MILLIS)
                                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                                    @Override
                                    public Task<Void> then(Task<Void> task) {
                                        return waitForRemoteAccessAcapAsync(vapixDevice, ct);
                                    }
                                });
                    }
                });
    }
}
