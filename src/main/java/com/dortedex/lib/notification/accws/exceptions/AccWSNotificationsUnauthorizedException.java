/*
 * Thrown by the notification client when the server answers 401 or 403; each constructor hands its
 * message, its cause or both unchanged to the base exception.
 */
package com.dortedex.lib.notification.accws.exceptions;

public class AccWSNotificationsUnauthorizedException extends AccWsNotificationsException {
    public AccWSNotificationsUnauthorizedException(String detailMessage) {
        super(detailMessage);
    }

    public AccWSNotificationsUnauthorizedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AccWSNotificationsUnauthorizedException(Throwable throwable) {
        super(throwable);
    }
}
