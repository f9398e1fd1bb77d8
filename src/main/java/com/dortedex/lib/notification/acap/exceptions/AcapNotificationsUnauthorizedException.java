package com.dortedex.lib.notification.acap.exceptions;

/**
 * Thrown for HTTP 401 and 403 responses from the notifier ACAP.
 */
public class AcapNotificationsUnauthorizedException extends AcapNotificationsException {
    public AcapNotificationsUnauthorizedException(String detailMessage) {
        super(detailMessage);
    }
}
