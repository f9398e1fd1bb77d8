/*
 * A DeviceInstallationException subtype for preparation failures, offering the same three
 * constructor forms: a message, a message with a cause, or a cause only.
 */
package com.dortedex.acc.setup.installation;

public class PreparationException extends DeviceInstallationException {

    public PreparationException(String detailMessage) {
        super(detailMessage);
    }

    public PreparationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PreparationException(Throwable throwable) {
        super(throwable);
    }
}
