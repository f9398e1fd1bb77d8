package com.dortedex.lib.multiview.stream;

/**
 * Options of a multiview tile, chosen per stream by its StreamViewResource.
 */
public enum StreamViewConfig {
    /** Play the live stream. */
    STREAM,
    /** Show the stream's snapshot (dimmed under a starting stream). */
    SNAPSHOT,
    /** Show the start-time debug overlay. */
    DEBUG_OVERLAY,
    /** Ask the resource what to do on a player error. */
    ERROR_HANDLING,
    /** Hand the last frame to the resource when the stream stops. */
    CAPTURE_SNAPSHOT_FROM_VIDEOPLAYER,
    /** Color the name by connection type. */
    CONNECTION_STATUS_DEBUG_ENABLED
}
