/*
 * Exception type for Remote Access installation failures, a subtype of
 * DeviceInstallationException. It is thrown for a missing serial number or an unsupported
 * architecture, and it is used to wrap other errors.
 */
package com.dortedex.acc.setup.installation.remoteaccess;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class RemoteAccessInstallationException extends DeviceInstallationException {
    public RemoteAccessInstallationException(String message) {
        super(message);
    }

    public RemoteAccessInstallationException(String message, Throwable cause) {
        super(message, cause);
    }

    public RemoteAccessInstallationException(Throwable throwable) {
        super(throwable);
    }
}
