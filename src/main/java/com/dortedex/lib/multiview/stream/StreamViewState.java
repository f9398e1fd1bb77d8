/*
 * Plain constants with no fields or methods; callers decide what each state shows.
 */
package com.dortedex.lib.multiview.stream;

/**
 * What a multiview tile shows.
 */
public enum StreamViewState {
    PENDING,
    STARTING,
    PLAYING,
    SNAPSHOT_IMAGE,
    SNAPSHOT_PLACEHOLDER,
    RETRYING,
    DISCONNECTED,
    DISABLED,
    UNAUTHORIZED,
    UNSUPPORTED_MEDIA
}
