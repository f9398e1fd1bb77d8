package com.dortedex.lib.notification.acap.exceptions;

/**
 * Wraps the IOException raised when the device cannot be reached or the call times out.
 */
public class AcapNotificationsNoContactException extends AcapNotificationsException {
    public AcapNotificationsNoContactException(Throwable throwable) {
        super(throwable);
    }
}
