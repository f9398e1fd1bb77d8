/*
 * Exception type for failed capture-frequency installation, built by the error translation in
 * CaptureFrequencyInstallation from a message and root cause.
 */
package com.dortedex.acc.setup.installation.capturefrequency;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class CaptureFrequencyInstallationException extends DeviceInstallationException {

    public CaptureFrequencyInstallationException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * This is the form used by CaptureFrequencyInstallation, which keeps the failing exception as
     * the cause.
     */
    public CaptureFrequencyInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CaptureFrequencyInstallationException(Throwable throwable) {
        super(throwable);
    }
}
