/*
 * Forwards analytics events to the shared DataAnalyticsManager. The two shorter overloads pass a
 * null status, and the first also passes null params, before delegating to the full overload.
 */
package com.dortedex.acc.analytics

import android.os.Bundle
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Category
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Status
import com.dortedex.lib.analytics.events.constants.EventType

object AccAnalyticsLogger {
    private const val ACC_PREFIX = "acc"

    fun logEvent(category: Category, event: Event, eventType: EventType) {
        logEvent(category = category, event = event, params = null, eventType = eventType, status = null)
    }

    fun logEvent(category: Category, event: Event, params: Bundle?, eventType: EventType) {
        logEvent(category = category, event = event, params = params, eventType = eventType, status = null)
    }

    /**
     * The builder lambda joins the prefix, category id and event id with underscores, so the
     * default prefix with PROMOTION and DOWNLOAD yields acc_promotion_download.
     */
    fun logEvent(prefix: String = ACC_PREFIX, category: Category, event: Event, params: Bundle?, eventType: EventType, status: Status?) {
        DataAnalyticsManager.getInstance().logEventWithCustomEventBuilder(AccCategory.SHARE, AccEvent.LOG, params, eventType, status) {
            "${prefix}_${category.analyticsId}_${event.analyticsId}"
        }
    }
}
