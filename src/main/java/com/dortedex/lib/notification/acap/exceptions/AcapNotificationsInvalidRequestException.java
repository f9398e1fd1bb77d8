package com.dortedex.lib.notification.acap.exceptions;

/**
 * Thrown for HTTP 400 responses from the notifier ACAP.
 */
public class AcapNotificationsInvalidRequestException extends AcapNotificationsException {
    public AcapNotificationsInvalidRequestException(String detailMessage) {
        super(detailMessage);
    }
}
