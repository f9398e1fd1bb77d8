/*
 * Subclass of AccWsNotificationsException built from a message, a cause or both; each of its three
 * constructors passes them unchanged to the parent, so catching the parent type also catches it.
 */
package com.dortedex.lib.notification.accws.exceptions;

public class AccWsNotificationsInvalidResponseException extends AccWsNotificationsException {
    public AccWsNotificationsInvalidResponseException(String detailMessage) {
        super(detailMessage);
    }

    public AccWsNotificationsInvalidResponseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AccWsNotificationsInvalidResponseException(Throwable throwable) {
        super(throwable);
    }
}
