/*
 * Checked base exception for failed site sync requests. Subclasses mark specific causes, so
 * callers can catch them separately or all together.
 */
package com.dortedex.acc.sitesync;

class SiteSyncException extends Exception {

    SiteSyncException(final String message) {
        super(message);
    }

    SiteSyncException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    SiteSyncException(final Throwable throwable) {
        super(throwable);
    }
}
