/*
 * Checked exception for a device installation failure, which the install sequence records as a
 * failed status instead of propagating.
 */
package com.dortedex.acc.setup.installation;

public class DeviceInstallationException extends Exception {

    public DeviceInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public DeviceInstallationException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeviceInstallationException(Throwable cause) {
        super(cause);
    }
}
