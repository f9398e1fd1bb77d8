package com.dortedex.lib.vapix3.applications;

import com.dortedex.lib.vapix3.VapixException;

/**
 * The application asked to start is already running (control.cgi "Error: 6").
 */
public class VapixApplicationAlreadyRunningException extends VapixException {
    public VapixApplicationAlreadyRunningException(String detailMessage) {
        super(detailMessage);
    }
}
