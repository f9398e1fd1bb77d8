package com.dortedex.lib.analytics.events.constants

import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.validParamId

enum class CoreParam : Param {
    ACTIVE_TIME,
    CALL_DURATION,
    CONNECTION_TYPE,
    GESTURE,
    LENGTH,
    MODEL,
    NBR_CLIPS,
    NBR_DAYS,
    NBR_OF_CAMERAS,
    ORIENTATION,
    PLAY_TIME,
    REASON,
    RETRY_COUNT,
    RINGING_DURATION,
    STARTUP_TIME,
    STATUS,
    TIME,
    TYPE,
    UNLOCK_DOOR;

    /**
     * Evaluated for every constant when the enum first initializes, so a failure surfaces on first
     * access.
     */
    override val analyticsId = validParamId<CoreParam>()

    companion object {

        /**
         * Get duration param id for the input action. You can use this when adding the duration to event parameter.
         *
         * @param action Id of the timed action. E.g "call", "stream", etc.
         */
        fun durationFor(action: String): String {
            // For example, "call" gives "duration_call". The input is used as given, so its case
            // and spelling pass straight into the key.
            return "duration_$action"
        }
    }
}
