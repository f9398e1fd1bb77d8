/*
 * Thrown by SiteSyncRestClient when the server answers HTTP 400. It is a SiteSyncException, so
 * general handlers still catch it.
 */
package com.dortedex.acc.sitesync;

class SiteSyncInvalidRequestException extends SiteSyncException {

    SiteSyncInvalidRequestException(final String message) {
        super(message);
    }

    SiteSyncInvalidRequestException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    SiteSyncInvalidRequestException(final Throwable throwable) {
        super(throwable);
    }
}
