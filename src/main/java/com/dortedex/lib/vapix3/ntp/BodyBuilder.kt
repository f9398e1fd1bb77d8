/*
 * Builds the JSON request bodies for the NTP CGI at API version 1.1, returned as UTF-8 bytes. One
 * body asks for NTP info and the other sets the NTP client configuration.
 */
package com.dortedex.lib.vapix3.ntp

import org.json.JSONArray
import org.json.JSONObject

internal object BodyBuilder {
    private const val KEY_API_VERSION = "apiVersion"
    private const val VALUE_API_VERSION = "1.1"
    private const val KEY_METHOD = "method"
    private const val VALUE_GET_NTP_INFO = "getNTPInfo"
    private const val VALUE_SET_NTP_CONFIG = "setNTPClientConfiguration"

    fun buildBodyForGetNtpInfo(): ByteArray =
        JSONObject().apply {
            put(KEY_API_VERSION, VALUE_API_VERSION)
            put(KEY_METHOD, VALUE_GET_NTP_INFO)
        }.toString().toByteArray()

    /**
     * The enabled flag, the source value of serversSource and each static server, kept in list
     * order, are nested under params.
     */
    fun buildBodyForSetNtpClientConfiguration(configParams: SetNtpConfigParameters = SetNtpConfigParameters()) =
        JSONObject().apply {
            put(KEY_API_VERSION, VALUE_API_VERSION)
            put(KEY_METHOD, VALUE_SET_NTP_CONFIG)
            put("params", JSONObject().apply {
                put("enabled", configParams.enabled)
                put("serversSource", configParams.serversSource.source)
                // An empty staticServers list still yields an empty array rather than a missing
                // key.
                put("staticServers", JSONArray().apply {
                    configParams.staticServers.forEach {
                        put(it)
                    }
                })
            })
        }.toString().toByteArray()
}
