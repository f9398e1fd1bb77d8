package com.dortedex.lib.analytics.loggedevents

/**
 * Data class representing the analytics data event.
 *
 * @param eventName The name of the logged event.
 * @param timestamp The timestamp when the event occurred.
 * @param eventCount The number of times the event occurred.
 */
data class LoggedEvent(
    val eventName: String,
    val timestamp: Long,
    val eventCount: Int
)
