/*
 * Records a click on the promotion's download as an INFO-level PROMOTION/DOWNLOAD event through
 * AccAnalyticsLogger.
 */
package com.dortedex.acc.analytics

import com.dortedex.lib.analytics.events.constants.EventType

/**
 * Logs promotion of AC4.
 */
object AnalyticsAC4Promotion {
    fun logDownloadClicked() {
        AccAnalyticsLogger.logEvent(AccCategory.PROMOTION, AccEvent.DOWNLOAD, EventType.INFO)
    }
}
