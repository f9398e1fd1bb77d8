/*
 * Checked base exception for AccWS failures; the builder throws it for JSON errors and the client
 * wraps MalformedURLException in it.
 */
package com.dortedex.lib.remoteaccess.accws;

public class AccWsException extends Exception {
    private static final long serialVersionUID = -67616635474963935L;

    public AccWsException(String detailMessage) {
        super(detailMessage);
    }

    public AccWsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AccWsException(Throwable throwable) {
        super(throwable);
    }
}
