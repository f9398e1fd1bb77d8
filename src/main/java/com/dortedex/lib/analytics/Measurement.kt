/*
 * Base for a measurement that takes its start time when constructed and appends named lap
 * timestamps in call order, which subclasses turn into a Bundle.
 */
package com.dortedex.lib.analytics

import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList
import com.dortedex.lib.analytics.events.Param

abstract class Measurement(protected val timeProvider: TimeProvider) {

    companion object {

        const val MEASUREMENT_TYPE_PARAM_NAME = "measurement_type"
    }

    enum class MeasurementType {
        ABSOLUTE,
        RELATIVE,
        ACTIVE;

        override fun toString(): String {
            return name.lowercase()
        }
    }

    /**
     * Copy-on-write lets laps be added while getMeasurement iterates over a snapshot.
     */
    val lapTimes: MutableList<Pair<String, Long>> = CopyOnWriteArrayList()

    val initialTimestamp = timeProvider.currentTimeMillis()

    fun logLapTime(lapTimeKey: String) = lapTimes.add(lapTimeKey to timeProvider.currentTimeMillis())

    abstract fun getMeasurement(lastDuration: Param): Bundle

    abstract val type: MeasurementType
}
