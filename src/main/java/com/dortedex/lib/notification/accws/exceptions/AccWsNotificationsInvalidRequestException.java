/*
 * Thrown by the notification client for HTTP 400 responses, with a message holding the server's
 * reason phrase and the code; its constructors delegate to the base exception.
 */
package com.dortedex.lib.notification.accws.exceptions;

public class AccWsNotificationsInvalidRequestException extends AccWsNotificationsException {
    public AccWsNotificationsInvalidRequestException(String detailMessage) {
        super(detailMessage);
    }

    public AccWsNotificationsInvalidRequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AccWsNotificationsInvalidRequestException(Throwable throwable) {
        super(throwable);
    }
}
