package com.dortedex.lib.notification.acap.exceptions;

/**
 * Base type for errors when configuring the notifier ACAP on a device. It is thrown directly for
 * non-2xx codes other than 400, 401 and 403.
 */
public class AcapNotificationsException extends Exception {
    public AcapNotificationsException(String detailMessage) {
        super(detailMessage);
    }

    public AcapNotificationsException(Throwable throwable) {
        super(throwable);
    }
}
