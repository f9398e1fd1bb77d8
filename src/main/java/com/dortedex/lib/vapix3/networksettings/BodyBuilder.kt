/*
 * Builds the JSON request body that asks the device for its network info, returned as UTF-8 bytes.
 */
package com.dortedex.lib.vapix3.networksettings

import org.json.JSONObject

internal object BodyBuilder {
    private const val KEY_API_VERSION = "apiVersion"
    private const val VALUE_API_VERSION = "1.9"
    private const val KEY_METHOD = "method"
    private const val VALUE_GET_NETWORK_INFO = "getNetworkInfo"

    /**
     * The result is the object {"apiVersion":"1.9","method":"getNetworkInfo"} serialised as a
     * string and then encoded to bytes.
     */
    fun buildBodyForGetNetworkInfo(): ByteArray = JSONObject()
            .put(KEY_API_VERSION, VALUE_API_VERSION)
            .put(KEY_METHOD, VALUE_GET_NETWORK_INFO)
            .toString()
            .toByteArray()
}
