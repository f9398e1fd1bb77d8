package com.dortedex.lib.remoteaccess.acap.setup;

/**
 * Thrown when configuring remote access on the ACAP fails.
 */

public class AcapConfigurationException extends Exception {
    public AcapConfigurationException(String message) {
        super(message);
    }

    public AcapConfigurationException(String message, Throwable e) {
        super(message, e);
    }

    public AcapConfigurationException(Throwable e) {
        super(e);
    }
}
