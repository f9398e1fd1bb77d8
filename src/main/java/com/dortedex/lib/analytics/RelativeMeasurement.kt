/*
 * Reports each lap as the time since the previous lap or since the start, and ends with the time
 * from the last lap to the call.
 */
package com.dortedex.lib.analytics

import android.os.Bundle
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.putLong

class RelativeMeasurement(timeProvider: TimeProvider) : Measurement(timeProvider) {

    override fun getMeasurement(lastDuration: Param) = Bundle().apply {
        putString(MEASUREMENT_TYPE_PARAM_NAME, type.toString())

        var lastLapTime = initialTimestamp
        lapTimes.forEach {
            // For example, a start at 1000, laps at 1300 and 1700, and a stop at 2000 give 300,
            // 400 and 300.
            putLong(it.first, it.second - lastLapTime)
            lastLapTime = it.second
        }
        putLong(lastDuration, timeProvider.currentTimeMillis() - lastLapTime)
    }

    override val type get() = MeasurementType.RELATIVE
}
