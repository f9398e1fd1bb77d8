package com.dortedex.lib.analytics

import android.os.Bundle
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.putLong

/**
 * A ActiveTimeMeasurement will produce a Bundle with a parameter named [activeTimeParam]
 * and another parameter given as lastDuration to [getMeasurement].
 * The [activeTimeParam] parameter will have value for the total amount of time between this
 * object creation and the call to [getMeasurement], where [currentlyActive] was set to true.
 * The lastDuration parameter will have value of the total time between this
 * object creation and the call to [getMeasurement].
 * @param timeProvider provider for the points in time
 * @param active initial active state
 */
class ActiveTimeMeasurement(
    timeProvider: TimeProvider,
    private val activeTimeParam: Param,
    active: Boolean
) : Measurement(timeProvider) {
    private var activeTime = 0L
    /**
     * When created active, the first active interval counts from the creation timestamp.
     */
    private var lastStartTime = initialTimestamp

    override val type get() = MeasurementType.ACTIVE
    var currentlyActive = active
        set(value) {
            // Setting the same state again is ignored, so an open interval is never restarted or
            // counted twice.
            if (value == field) {
                return
            }
            if (value) {
                lastStartTime = timeProvider.currentTimeMillis()
            } else {
                // Closes the open interval. For example, active from 2000 to 3500 adds 1500.
                activeTime += timeProvider.currentTimeMillis() - lastStartTime
            }
            field = value
        }

    override fun getMeasurement(lastDuration: Param): Bundle {
        val bundle = Bundle().apply {
            putString("measurement_type", type.toString())
        }
        // Forces any open active interval into activeTime before it is read. The object stays
        // inactive afterwards.
        currentlyActive = false
        bundle.putLong(activeTimeParam, activeTime)
        //duration
        bundle.putLong(lastDuration, timeProvider.currentTimeMillis() - initialTimestamp)
        return bundle
    }
}
