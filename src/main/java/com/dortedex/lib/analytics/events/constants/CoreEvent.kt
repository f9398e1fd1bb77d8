/*
 * Lists the fixed set of analytics event names as enum constants implementing Event, each carrying
 * an analyticsId from validEventId.
 */
package com.dortedex.lib.analytics.events.constants

import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.validEventId

enum class CoreEvent : Event {
    APP_START,
    CALENDAR,
    CALL,
    CENTER,
    JUMP_TO_NEXT,
    JUMP_TO_PREVIOUS,
    OPEN_APPLICATION,
    OPT_IN,
    OPT_OUT,
    ORIENTATION_CHANGE,
    PRESET,
    PRIVACY_POLICY,
    QUALITY,
    REFRESH,
    REPORT_PROBLEM,
    SAVE_CLIPS,
    SCROLL,
    SNAPSHOT,
    SIGN_IN,
    SIGN_OUT,
    STREAM,
    ZOOM;

    /**
     * This initializer runs once for each constant as it is created, so every constant holds its
     * own analyticsId.
     */
    override val analyticsId = validEventId<CoreEvent>()
}
