/*
 * Subclass of AccWsException with no added state; each constructor forwards message and/or cause
 * unchanged.
 */
package com.dortedex.lib.remoteaccess.accws;

public class AccWsBadRequestException extends AccWsException {
    public AccWsBadRequestException(String detailMessage) {
        super(detailMessage);
    }

    public AccWsBadRequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AccWsBadRequestException(Throwable throwable) {
        super(throwable);
    }
}
