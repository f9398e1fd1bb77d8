/*
 * Exception type for audio setup failures. It extends DeviceInstallationException, so handlers for
 * installation errors also catch it, and its three constructors pass the message and cause
 * straight to that parent.
 */
package com.dortedex.acc.setup.installation.audio;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class AudioInstallationException extends DeviceInstallationException {
    public AudioInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public AudioInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AudioInstallationException(Throwable throwable) {
        super(throwable);
    }
}
