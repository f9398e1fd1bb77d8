/*
 * Thrown when a PTZ position reply parses to no key-value pairs. Each constructor passes its
 * message, cause, or both straight to VapixException.
 */
package com.dortedex.lib.vapix3.ptz;

import com.dortedex.lib.vapix3.VapixException;

public class VapixPtzException extends VapixException {
    public VapixPtzException(String detailMessage) {
        super(detailMessage);
    }

    public VapixPtzException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public VapixPtzException(Throwable throwable) {
        super(throwable);
    }
}
