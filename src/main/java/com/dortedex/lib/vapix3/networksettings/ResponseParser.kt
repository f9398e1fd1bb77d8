/*
 * Turns a network info JSON reply into the remote addresses reported by switch-port devices. It
 * first checks for a VAPIX error, then picks the switchPort objects out of data.devices, and
 * finally flattens and normalises their remoteAddresses.
 */
package com.dortedex.lib.vapix3.networksettings

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import com.dortedex.lib.vapix3.NotFoundVapixException
import com.dortedex.lib.vapix3.extensions.toList
import com.dortedex.lib.vapix3.extensions.validateNotVapixError
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object ResponseParser {
    private const val KEY_DATA = "data"
    private const val KEY_DEVICES = "devices"
    private const val KEY_TYPE = "type"
    private const val VALUE_SWITCH_PORT = "switchPort"
    private const val KEY_SWITCH_PORT = "switchPort"
    private const val KEY_REMOTE_ADDRESSES = "remoteAddresses"

    fun getConnectedSerials(response: JSONObject): List<String> {
        try {
            response.validateNotVapixError()

            val devices = response.getJSONObject(KEY_DATA)
                    .getJSONArray(KEY_DEVICES)
                    .let { getSwitchPortInfos(it) }

            // A devices list with no switchPort entry counts as not found rather than as an empty
            // result.
            if (devices.isEmpty()) {
                throw NotFoundVapixException("No switchPort information provided in response")
            }

            return devices.flatMap {
                it.getJSONArray(KEY_REMOTE_ADDRESSES)
                        .toList<String>()
                        .map { it.replace(":", "").uppercase() }
            }
        } catch (e: Exception) {
            // Only JSON and cast failures are wrapped; any other exception, including the
            // NotFoundVapixException above, is rethrown unchanged.
            when (e) {
                is JSONException, is ClassCastException -> throw InvalidServerResponseVapixException(e)
                else -> throw e
            }
        }
    }

    /**
     * A device lacking a type string, or a switchPort device lacking a switchPort object, throws
     * JSONException, which the caller wraps.
     */
    private fun getSwitchPortInfos(devices: JSONArray): List<JSONObject> = devices.toList<JSONObject>()
            .filter { it.getString(KEY_TYPE) == VALUE_SWITCH_PORT }
            .map { it.getJSONObject(KEY_SWITCH_PORT) }
}
