/*
 * Subclass of AccWsException adding no state; its constructors forward message and cause to the
 * parent.
 */
package com.dortedex.lib.remoteaccess.accws;

public class AccWsNoContactException extends AccWsException {
    public AccWsNoContactException(String detailMessage) {
        super(detailMessage);
    }

    public AccWsNoContactException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AccWsNoContactException(Throwable throwable) {
        super(throwable);
    }
}
