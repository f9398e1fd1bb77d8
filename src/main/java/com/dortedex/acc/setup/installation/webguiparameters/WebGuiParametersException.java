package com.dortedex.acc.setup.installation.webguiparameters;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

/**
 * Parent class for all exceptions thrown by the parameter installation.
 */
public class WebGuiParametersException extends DeviceInstallationException {

    /** {@inheritDoc} */
    public WebGuiParametersException(String detailMessage) {
        // Keeps the message only; the constructors below also carry the cause, for failures of the
        // parameter read or write.
        super(detailMessage);
    }

    /** {@inheritDoc} */
    public WebGuiParametersException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /** {@inheritDoc} */
    public WebGuiParametersException(Throwable throwable) {
        super(throwable);
    }
}
