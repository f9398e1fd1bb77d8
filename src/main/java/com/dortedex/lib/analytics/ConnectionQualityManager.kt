/*
 * Forwards bandwidth quality changes from the connection-class library to one app listener.
 * Registering stores the listener, subscribes this object to ConnectionClassManager and starts
 * DeviceBandwidthSampler; unregistering undoes these steps in reverse order. Each change is passed
 * on only when it differs from the stored quality.
 */
package com.dortedex.lib.analytics

import com.dortedex.lib.log.AxisLog
import com.facebook.network.connectionclass.ConnectionClassManager
import com.facebook.network.connectionclass.ConnectionQuality
import com.facebook.network.connectionclass.DeviceBandwidthSampler

object ConnectionQualityManager : ConnectionClassManager.ConnectionClassStateChangeListener {

    var connectionQualityListener: ConnectionQualityListener? = null

    var connectionQuality: ConnectionQuality = ConnectionQuality.UNKNOWN

    override fun onBandwidthStateChange(bandwidthState: ConnectionQuality) {
        if (connectionQuality == bandwidthState) {
            return
        }
        // With no listener set, the new state is neither forwarded nor stored, so
        // connectionQuality keeps the last value a listener was given, for example UNKNOWN after
        // start.
        connectionQualityListener?.let {
            AxisLog.d("Connection quality has changed from $connectionQuality to -> $bandwidthState")
            it.connectionChanged(bandwidthState)
            connectionQuality = bandwidthState
        }
    }

    fun registerForConnectionQualityChange(connectionQualityListener: ConnectionQualityListener) {
        AxisLog.d("Registered as listener for connection changes")
        // A second registration replaces the earlier listener.
        ConnectionQualityManager.connectionQualityListener = connectionQualityListener
        ConnectionClassManager.getInstance().register(this)
        DeviceBandwidthSampler.getInstance().startSampling()
    }

    fun unregisterForConnectionQualityChange() {
        AxisLog.d("Unregistered as listener for connection changes")
        DeviceBandwidthSampler.getInstance().stopSampling()
        ConnectionClassManager.getInstance().remove(this)
        connectionQualityListener = null
    }

    interface ConnectionQualityListener {
        fun connectionChanged(newQuality: ConnectionQuality)
    }
}
