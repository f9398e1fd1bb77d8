/*
 * Builds JSON request bodies for the time API. Each body has the same envelope: apiVersion,
 * method, and a params object that holds the single value for that method. The JSON string is
 * returned as bytes.
 */
package com.dortedex.lib.vapix3.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

internal object BodyBuilder {
    /**
     * SimpleDateFormat is not thread-safe, so every use of this shared instance must synchronize
     * on it. It always formats in UTC and appends a literal Z.
     */
    val DATE_FORMAT_ISO_8601 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }

    private const val KEY_API_VERSION = "apiVersion"
    private const val KEY_METHOD = "method"
    private const val KEY_PARAMS = "params"
    private const val KEY_DATE_TIME = "dateTime"
    private const val KEY_TIME_ZONE = "timeZone"

    private const val VALUE_API_VERSION = "1.0"
    private const val VALUE_SET_DATE_TIME = "setDateTime"
    private const val VALUE_SET_TIME_ZONE = "setTimeZone"

    fun buildBodyForSetDateTime(date: Date): ByteArray {
        val body = JSONObject().apply {
            put(KEY_API_VERSION, VALUE_API_VERSION)
            put(KEY_METHOD, VALUE_SET_DATE_TIME)
            put(KEY_PARAMS, JSONObject().apply {
                // This lock guards the shared formatter against concurrent format calls.
                put(KEY_DATE_TIME, synchronized(DATE_FORMAT_ISO_8601) { DATE_FORMAT_ISO_8601.format(date) })
            })
        }.toString()

        // Kotlin's toByteArray() encodes with UTF-8 by default.
        return body.toByteArray()
    }

    @Throws(JSONException::class)
    fun buildBodyForSetTimeZone(timeZone: String): ByteArray {
        // org.json escapes "/" as "\/". The replace afterwards sends a zone such as
        // "Europe/Berlin" with plain slashes.
        val body = JSONObject().apply {
            put(KEY_API_VERSION, VALUE_API_VERSION)
            put(KEY_METHOD, VALUE_SET_TIME_ZONE)
            put(KEY_PARAMS, JSONObject().apply {
                put(KEY_TIME_ZONE, timeZone)
            })
        }.toString().replace("\\/", "/") // unescape

        return body.toByteArray()
    }
}
