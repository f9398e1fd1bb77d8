/*
 * Exception for failures while adding stream profiles; each constructor passes its message and
 * cause straight to DeviceInstallationException, and the asynchronous flow uses the
 * message-and-cause form to wrap root causes.
 */
package com.dortedex.acc.setup.installation.streamprofiles;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class StreamProfileInstallationException extends DeviceInstallationException {

    public StreamProfileInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public StreamProfileInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public StreamProfileInstallationException(Throwable throwable) {
        super(throwable);
    }

}
