package com.dortedex.acc.setup.installation.vmd;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

/**
 * Failure while installing motion detection. It is a DeviceInstallationException, so callers can
 * handle it along with other installation errors.
 */
public class VmdInstallationException extends DeviceInstallationException {
    public VmdInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public VmdInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public VmdInstallationException(Throwable throwable) {
        super(throwable);
    }
}
