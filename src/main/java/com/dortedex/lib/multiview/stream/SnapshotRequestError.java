package com.dortedex.lib.multiview.stream;

/**
 * Why a snapshot could not be shown.
 */
public enum SnapshotRequestError {
    DISCONNECTED,
    UNAUTHORIZED,
    FAILED
}
