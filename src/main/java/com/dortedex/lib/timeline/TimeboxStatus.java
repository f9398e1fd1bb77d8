package com.dortedex.lib.timeline;

/**
 * Loading state of a timebox: created, being fetched, fetched, or failed.
 */
public enum TimeboxStatus {
    INIT,
    LOADING,
    DONE,
    ERROR
}
