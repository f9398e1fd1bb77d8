package com.dortedex.lib.analytics

import android.os.Bundle
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.putLong

/**
 * Absolute measurement type, producing Bundle with all lap times measured from
 * the start of measurement, in addition to the duration from start to current lap.
 */
class AbsoluteMeasurement(timeProvider: TimeProvider) : Measurement(timeProvider) {
    override val type get() = MeasurementType.ABSOLUTE
    override fun getMeasurement(lastDuration: Param): Bundle {
        val bundle = Bundle().apply {
            putString("measurement_type", type.toString())
            lapTimes.forEach {
                // Each lap is stored as an offset from the start. For example, a start at 1000 and
                // a lap at 1500 give 500.
                putLong(it.first, it.second - initialTimestamp)
            }
        }
        // Total duration is read at call time, not taken from the last lap.
        bundle.putLong(lastDuration, timeProvider.currentTimeMillis() - initialTimestamp)
        return bundle
    }
}
