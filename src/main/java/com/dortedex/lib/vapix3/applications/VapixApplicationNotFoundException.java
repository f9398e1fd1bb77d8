package com.dortedex.lib.vapix3.applications;

import com.dortedex.lib.vapix3.VapixException;

/**
 * The device has no application with the given package name (control.cgi "Error: 4").
 */
public class VapixApplicationNotFoundException extends VapixException {
    public VapixApplicationNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
