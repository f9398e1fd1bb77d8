package com.dortedex.lib.analytics.events.constants

/**
 * Kind of an analytics event, sent with each event as its "event_type" param.
 */
enum class EventType(val eventType: String) {
    INFO("info"),
    FEATURE("feature"),
    PRIO_1("prio_1"),
    PRIO_2("prio_2"),
    PRIO_3("prio_3"),
    PRIO_4("prio_4")
}
