/*
 * Holds TURN and signalling server credentials, which stay usable for one hour after
 * setCreationTime stamps them.
 */
package com.dortedex.lib.remoteaccess.accws.data

data class TurnCredentials(
    val Username: String,
    val Password: String,
    val SignalServerAddress: String,
    val SignalServerPort: Int,
    val DeviceSignalChannelAddress: String,
    val DeviceSignalChannelport: Int,
) {

    /**
     * Outside the constructor, so equals and copy ignore it; while it is 0, isValid returns false.
     */
    var creationTimeMillis: Long = 0

    fun isValid(): Boolean {
        return System.currentTimeMillis() - creationTimeMillis < CACHE_TIMEOUT_MILLIS
    }

    fun setCreationTime() {
        creationTimeMillis = System.currentTimeMillis()
    }

    internal companion object {

        private const val CACHE_TIMEOUT_MILLIS = 3_600_000 // one hour expiration time
    }
}
