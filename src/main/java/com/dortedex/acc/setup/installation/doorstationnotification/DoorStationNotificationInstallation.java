/*
 * Installs the door station notification application on a device, and does so only for door
 * stations. Other product types finish at once with a null result, and a missing ACC WS URL fails
 * at once. Otherwise the device is passed to the installer. Its outcome goes through an
 * error-translating continuation, so failures come out as the door station installation exception
 * built from the root cause.
 */
package com.dortedex.acc.setup.installation.doorstationnotification;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.AccWsNoContactException;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.vapix3.VapixDevice;

public class DoorStationNotificationInstallation {
    private final DoorStationNotificationAcapInstaller acapInstaller;

    public DoorStationNotificationInstallation() {
        this(new DoorStationNotificationAcapInstaller());
    }

    public DoorStationNotificationInstallation(DoorStationNotificationAcapInstaller acapInstaller) {
        this.acapInstaller = acapInstaller;
    }

    public Task<Void> installDoorStationNotificationAsync(DeviceInstallationInstruction deviceInstallationInstruction, DeviceInstallationData deviceInstallationData, CancellationToken ct) {
        if (deviceInstallationInstruction.getProductType() != ProductType.DOOR_STATION) {
            AxisLog.d("Device isn't a door station. Skip door station notification installation.");
            // Skipping counts as success, so callers chained on this task continue normally.
            return Task.forResult(null);
        }
        // Fails before any device work when the ACC WS URL is not ready, because configuration
        // later reads the ACC WS host from it. It is wrapped like the errors below, so the device
        // is marked failed.
        if (!SiteResourcesUrlHolder.isReady()) {
            return Task.forError(new DoorStationNotificationInstallationException(
                    new AccWsNoContactException("Failed to obtain an URL for ACC WS notifications.")));
        }
        VapixDevice device = deviceInstallationInstruction.toVapixDevice();
        return acapInstaller.installAndStartAsync(device, deviceInstallationData, ct)
                .continueWith(new TranslateErrorContinuation<DoorStationNotificationInstallationException>(DoorStationNotificationInstallationException.class) {
                    @Override
                    protected DoorStationNotificationInstallationException createException(Exception rootCause) {
                        return new DoorStationNotificationInstallationException(rootCause);
                    }
                });
    }
}
