/*
 * Installation failure specific to the door station notifier, a subtype of
 * DeviceInstallationException; its three constructors pass a message, a cause or both straight to
 * the parent.
 */
package com.dortedex.acc.setup.installation.doorstationnotification;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class DoorStationNotificationInstallationException extends DeviceInstallationException {
    public DoorStationNotificationInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public DoorStationNotificationInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DoorStationNotificationInstallationException(Throwable throwable) {
        super(throwable);
    }
}
