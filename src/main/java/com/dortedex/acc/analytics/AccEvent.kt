/*
 * Lists the analytics events the app logs, each exposing an id that AccAnalyticsLogger joins into
 * event names.
 */
package com.dortedex.acc.analytics

import com.dortedex.lib.analytics.events.Event

/**
 * Events used for analytics logging.
 */
enum class AccEvent : Event {
    ADDSYSTEM_IMPORT,
    DOWNLOAD,
    TRANSMIT_FAILED,
    RINGING,
    ANSWERED,
    FAILED,
    STARTED,
    ENTERED,
    INSTALL_DEVICE_DATA,
    LAYOUT_CHANGED,
    IN,
    INSTALL,
    OUT,
    GO_TO_PRESET,
    CENTER,
    ZOOM,
    SUPPORT,
    LOG,
    MIC_ON,
    LIGHT_ON,
    DOOR,
    TIME_SELECTED,
    CREATED,
    ;
    /**
     * MIC_ON becomes mic_on, so renaming a constant changes the logged id.
     */
    override val analyticsId = name.lowercase()
}
