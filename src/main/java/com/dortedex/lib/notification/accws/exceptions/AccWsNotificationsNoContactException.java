/*
 * Wraps the IOException raised when a call cannot reach the server or read its reply, so transport
 * failures stay distinct from HTTP error codes; executeCall uses the cause-only constructor.
 */
package com.dortedex.lib.notification.accws.exceptions;

public class AccWsNotificationsNoContactException extends AccWsNotificationsException {
    public AccWsNotificationsNoContactException(String detailMessage) {
        super(detailMessage);
    }

    public AccWsNotificationsNoContactException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AccWsNotificationsNoContactException(Throwable throwable) {
        super(throwable);
    }
}
