package com.dortedex.lib.timeline.listeners;

/**
 * Told when a timebox is cancelled, so its fetch can stop.
 */
public interface TimeboxCancelListener {

    void onTimeboxCancel();
}
