package com.dortedex.lib.timeline.listeners;

/**
 * Told about the user's touches on the timeline.
 */
public interface TimelineUserInteractionListener {

    /** The user started dragging or pinching the timeline. */
    void onUserInteractionStarted();

    /** The user let go of the timeline after dragging or pinching it. */
    void onTimelineStopped();

    /** The user tapped the timeline; the times span the touched area. */
    void onTimelineClick(long startInMillis, long endInMillis);

    /** The visible time span changed by a pinch. */
    void onTimelineZoomed();

    /** The timeline moved by this many pixels under the user's finger. */
    void onTimelineScrolled(int scrollDistance);
}
