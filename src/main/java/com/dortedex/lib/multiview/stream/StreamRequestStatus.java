package com.dortedex.lib.multiview.stream;

/**
 * Why no stream request could be made. Statuses without their own status screen make the tile
 * retry.
 */
public enum StreamRequestStatus {
    DISCONNECTED,
    DISABLED,
    UNAUTHORIZED,
    PENDING,
    UNSUPPORTED_MEDIA,
    UNSUPPORTED_QUALITY
}
