/*
 * Checked root type for notification client failures; the client throws it directly for non-2xx
 * codes without a dedicated subclass, and catching it also catches every subclass.
 */
package com.dortedex.lib.notification.accws.exceptions;

public class AccWsNotificationsException extends Exception {
    public AccWsNotificationsException(String detailMessage) {
        super(detailMessage);
    }

    public AccWsNotificationsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AccWsNotificationsException(Throwable throwable) {
        super(throwable);
    }
}
