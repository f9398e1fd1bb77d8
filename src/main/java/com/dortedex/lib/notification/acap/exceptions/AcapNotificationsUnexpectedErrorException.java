package com.dortedex.lib.notification.acap.exceptions;

/**
 * Wraps a RuntimeException raised while calling the notifier ACAP, such as a malformed reply.
 */
public class AcapNotificationsUnexpectedErrorException extends AcapNotificationsException {
    public AcapNotificationsUnexpectedErrorException(Throwable throwable) {
        super(throwable);
    }
}
