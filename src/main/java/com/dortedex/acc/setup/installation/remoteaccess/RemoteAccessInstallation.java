/*
 * Installs Remote Access on a device. It converts the installation instruction to a VAPIX device,
 * runs the Remote Access installer's install-and-start flow, and reports errors as
 * RemoteAccessInstallationException through a translating continuation.
 */
package com.dortedex.acc.setup.installation.remoteaccess;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.vapix3.VapixDevice;

public class RemoteAccessInstallation {

    private final RemoteAccessAcapInstaller remoteAccessAcapInstaller;

    public RemoteAccessInstallation(RemoteAccessAcapInstaller remoteAccessAcapInstaller) {
        this.remoteAccessAcapInstaller = remoteAccessAcapInstaller;
    }

    public RemoteAccessInstallation() {
        this(new RemoteAccessAcapInstaller());
    }

    public Task<Void> installRemoteAccessAsync(DeviceInstallationInstruction deviceInstallationInstruction,
                                               DeviceInstallationData deviceInstallationData,
                                               CancellationToken ct) {
        VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();
        // The anonymous TranslateErrorContinuation is given the target exception class and a
        // factory that wraps another exception as the cause of a new
        // RemoteAccessInstallationException. Whether and when the factory is called is decided by
        // TranslateErrorContinuation.
        return remoteAccessAcapInstaller.installAndStartAsync(vapixDevice, deviceInstallationData, ct)
                .continueWith(new TranslateErrorContinuation<RemoteAccessInstallationException>(RemoteAccessInstallationException.class) {
                    @Override
                    protected RemoteAccessInstallationException createException(Exception e) {
                        return new RemoteAccessInstallationException(e);
                    }
                });
    }
}
