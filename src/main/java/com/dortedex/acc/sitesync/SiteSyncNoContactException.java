/*
 * Wraps an IOException from executing a REST call, separating "no response received" from an error
 * status returned by the server.
 */
package com.dortedex.acc.sitesync;

class SiteSyncNoContactException extends SiteSyncException {

    SiteSyncNoContactException(final String message) {
        super(message);
    }

    SiteSyncNoContactException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    SiteSyncNoContactException(final Throwable throwable) {
        super(throwable);
    }
}
