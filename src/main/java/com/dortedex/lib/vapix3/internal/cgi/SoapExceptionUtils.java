package com.dortedex.lib.vapix3.internal.cgi;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.NoContactVapixException;
import com.dortedex.lib.vapix3.VapixException;

import java.io.IOException;
import java.util.concurrent.CancellationException;

/**
 * Carries a VapixException through ksoap2's Transport.call, which may only throw IOException, and
 * turns whatever a SOAP binding throws back into a VapixException.
 */
public final class SoapExceptionUtils {

    private SoapExceptionUtils() {
    }

    /**
     * Wraps the exception so it can leave Transport.call; translateSoapException unwraps it.
     */
    public static IOException wrapVapixException(VapixException e) {
        return new WrappedVapixException(e);
    }

    /**
     * A wrapped or plain VapixException is returned as it is. Other I/O failures mean the device
     * could not be reached; anything else (an unreadable reply, a missing element) is an invalid
     * response. A cancellation is rethrown unchanged, so the calling task ends cancelled.
     */
    public static VapixException translateSoapException(Exception e) {
        if (e instanceof CancellationException) {
            throw (CancellationException) e;
        }
        if (e instanceof WrappedVapixException) {
            return ((WrappedVapixException) e).vapixException;
        }
        if (e instanceof VapixException) {
            return (VapixException) e;
        }
        if (e instanceof IOException) {
            return new NoContactVapixException(e);
        }
        return new InvalidServerResponseVapixException(e);
    }

    private static final class WrappedVapixException extends IOException {
        private final VapixException vapixException;

        WrappedVapixException(VapixException vapixException) {
            super(vapixException);
            this.vapixException = vapixException;
        }
    }
}
