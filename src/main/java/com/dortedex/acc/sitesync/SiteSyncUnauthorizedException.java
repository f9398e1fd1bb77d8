package com.dortedex.acc.sitesync;

/**
 * Class describing the exception that occurs when a site sync request is unauthorized.
 */
class SiteSyncUnauthorizedException extends SiteSyncException {

    /**
     * The constructors only pass through to SiteSyncException; the type itself tells callers the
     * request was unauthorized.
     */
    SiteSyncUnauthorizedException(String message) {
        super(message);
    }

    SiteSyncUnauthorizedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    SiteSyncUnauthorizedException(Throwable throwable) {
        super(throwable);
    }
}
