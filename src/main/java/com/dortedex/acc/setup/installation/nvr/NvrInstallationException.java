/*
 * Exception type for NVR installation failures, extending DeviceInstallationException; each
 * constructor passes a message, a cause or both straight to the superclass.
 */
package com.dortedex.acc.setup.installation.nvr;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class NvrInstallationException extends DeviceInstallationException {
    public NvrInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public NvrInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NvrInstallationException(Throwable throwable) {
        super(throwable);
    }
}
