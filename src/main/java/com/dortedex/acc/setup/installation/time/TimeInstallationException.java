/*
 * Exception type that installTimeAsync wraps any step's failure in; each constructor passes its
 * message and cause straight to DeviceInstallationException.
 */
package com.dortedex.acc.setup.installation.time;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class TimeInstallationException extends DeviceInstallationException {

    public TimeInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public TimeInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TimeInstallationException(Throwable throwable) {
        super(throwable);
    }

}
