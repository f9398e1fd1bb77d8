/*
 * Lists the fixed set of analytics categories as enum constants implementing Category, each
 * carrying an analyticsId from validCategoryId.
 */
package com.dortedex.lib.analytics.events.constants

import com.dortedex.lib.analytics.events.Category
import com.dortedex.lib.analytics.events.validCategoryId

enum class CoreCategory : Category {
    APPLINK,
    AUDIO,
    AUTH,
    CONFIG,
    CUSTOM_ACTION,
    DISCOVERY,
    DOOR_STATION,
    EXPORT,
    GENERAL,
    LIVE_VIEW,
    MULTI_VIEW,
    NOTIFICATION,
    OFFLINE_MODE,
    PTZ,
    PLAYBACK,
    PRIVACY,
    REMOTE_ACCESS,
    SITE,
    TIMELINE,
    TV,
    VIEWS;

    /**
     * This initializer runs once for each constant as it is created, so every constant holds its
     * own analyticsId.
     */
    override val analyticsId = validCategoryId<CoreCategory>()
}
