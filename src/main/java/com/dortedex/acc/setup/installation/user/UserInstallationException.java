/*
 * Exception type that installUsersAsync wraps failures in; each constructor hands its message and
 * cause unchanged to DeviceInstallationException.
 */
package com.dortedex.acc.setup.installation.user;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class UserInstallationException extends DeviceInstallationException {
    public UserInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public UserInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UserInstallationException(Throwable throwable) {
        super(throwable);
    }
}
