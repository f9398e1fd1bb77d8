/*
 * Checked exception for notification failures, carrying a message, a cause, or both, through the
 * three superclass constructors.
 */
package com.dortedex.acc.notifications.exceptions;

public class NotificationsException extends Exception{
    public NotificationsException(String exception) {
        super(exception);
    }

    public NotificationsException(String exception, Throwable cause) {
        super(exception, cause);
    }

    public NotificationsException(Throwable cause) {
        super(cause);
    }
}
