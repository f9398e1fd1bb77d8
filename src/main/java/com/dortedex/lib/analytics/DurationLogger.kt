/*
 * Keeps named duration measurements in a concurrent map keyed by caller-chosen strings. A start
 * call creates a measurement under a key, lap and active-state calls update it, and
 * stopMeasurement removes it and returns its Bundle. Calls on an unknown key only log a warning.
 */
package com.dortedex.lib.analytics

import android.os.Bundle
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.log.AxisLog
import java.util.concurrent.ConcurrentHashMap

object DurationLogger {

    /**
     * Entries live from a start call until stopMeasurement removes them, and the concurrent map
     * allows these calls to come from different threads.
     */
    private val measurements = ConcurrentHashMap<String, Measurement>()

    @JvmOverloads
    fun startAbsoluteMeasurement(measurementKey: String, timeProvider: TimeProvider = TimeProvider) {
        // Assignment overwrites, so restarting a key discards the earlier measurement and its
        // laps.
        measurements[measurementKey] = AbsoluteMeasurement(timeProvider)
    }

    @JvmOverloads
    fun startRelativeMeasurement(measurementKey: String, timeProvider: TimeProvider = TimeProvider) {
        measurements[measurementKey] = RelativeMeasurement(timeProvider)
    }

    @JvmOverloads
    fun startActiveTimeMeasurement(measurementKey: String,
                                   timeProvider: TimeProvider = TimeProvider,
                                   activeTimeKey: Param = CoreParam.ACTIVE_TIME,
                                   active: Boolean = false) {
        measurements[measurementKey] = ActiveTimeMeasurement(timeProvider, activeTimeKey, active)
    }

    fun setActiveTimeState(measurementKey: String, active: Boolean) {
        val measurement = measurements[measurementKey]
        // A missing key yields null, which fails this check, so it reaches the warning just like
        // an absolute or relative measurement stored under the key.
        if (measurement is ActiveTimeMeasurement) {
            measurement.currentlyActive = active
        } else {
            AxisLog.w(
                "No measured duration for analytics with key " +
                        "$measurementKey could be found."
            )
        }
    }

    fun lapTimeMeasurement(measurementKey: String, lapTimeKey: String) {
        // logLapTime returns the non-null Boolean from the list add, so the warning runs only when
        // no measurement is stored under the key.
        measurements[measurementKey]?.logLapTime(lapTimeKey) ?: run {
            AxisLog.w(
                "No measured duration for analytics with key " +
                        "$measurementKey could be found."
            )
        }
    }

    @JvmOverloads
    fun stopMeasurement(measurementKey: String,
                        lastDurationParamName: Param = CoreParam.TIME): Bundle? {
        // Because the entry is removed before it is read, a second stop after one start returns
        // null and logs.
        return measurements.remove(measurementKey)?.getMeasurement(lastDurationParamName) ?: run {
            AxisLog.w(
                "No measured duration for analytics with key " +
                        "$measurementKey could be found."
            )
            null
        }
    }
}
