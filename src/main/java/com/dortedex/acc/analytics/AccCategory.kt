/*
 * Lists the analytics categories the app logs under, each implementing the shared Category
 * interface.
 */
package com.dortedex.acc.analytics

import com.dortedex.lib.analytics.events.Category

/**
 * Categories used for analytics logging.
 */
enum class AccCategory : Category {
    AUDIO,
    CALL,
    CALENDAR,
    DATA_CHANNEL,
    EXPORT_MODE,
    EXPORT_SAVE_CLIPS,
    LIVE_VIEW,
    MULTIVIEW,
    OPT,
    PROMOTION,
    PTZ,
    SHARE,
    START,
    SYSTEM,
    UNLOCK,
    ;

    /**
     * This is the lowercased name, so DATA_CHANNEL gives data_channel.
     */
    override val analyticsId: String = name.lowercase()
}
