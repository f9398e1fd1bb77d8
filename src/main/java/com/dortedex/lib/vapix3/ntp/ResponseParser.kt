/*
 * Parses JSON replies from the device's NTP API. The info parser checks the reply for an API error
 * first, then reads the data.client object into a GetNtpInfoResponse. The configuration parser
 * only checks for an error and returns nothing. In both parsers, a JSONException from malformed
 * text or a missing field is rethrown as InvalidServerResponseVapixException.
 */
package com.dortedex.lib.vapix3.ntp

import com.dortedex.lib.vapix3.InvalidRequestVapixException
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import com.dortedex.lib.vapix3.VersionNotSupportedVapixException
import com.dortedex.lib.vapix3.extensions.toList
import com.dortedex.lib.vapix3.extensions.validateNotVapixError
import org.json.JSONException
import org.json.JSONObject

internal object ResponseParser {
    @Throws(
            InvalidServerResponseVapixException::class,
            InvalidRequestVapixException::class,
            VersionNotSupportedVapixException::class,
            JSONException::class
    )
    fun parseGetNtpInfoResponse(response: String): GetNtpInfoResponse {
        try {
            val root = JSONObject(response)
            // The error check runs before any field is read, so an error reply fails here and not
            // at the lookup of "data".
            root.validateNotVapixError()

            val client = root.getJSONObject("data").getJSONObject("client")

            // The first five fields are required, and a missing one throws JSONException. The last
            // three are optional and become null when their key is absent.
            return GetNtpInfoResponse(
                    client.getBoolean("enabled"),
                    client.getString("serversSource"),
                    client.getInt("maxSupportedStaticServers"),
                    client.getJSONArray("staticServers").toList(),
                    client.getJSONArray("advertisedServers").toList(),
                    if (client.has("synced")) client.getBoolean("synced") else null,
                    if (client.has("timeToNextSync")) client.getInt("timeToNextSync") else null,
                    if (client.has("timeOffset")) client.getDouble("timeOffset") else null
            )

        } catch (e: JSONException) {
            throw InvalidServerResponseVapixException(e)
        } catch (e: ClassCastException) {
            // A ClassCastException raised while reading the fields is reported as a bad server
            // reply, the same way as malformed JSON.
            throw InvalidServerResponseVapixException(e)
        }
    }

    @Throws(
            InvalidServerResponseVapixException::class,
            InvalidRequestVapixException::class,
            VersionNotSupportedVapixException::class
    )
    fun parseSetNtpClientConfigurationResponse(response: String) {
        try {
            val root = JSONObject(response)
            root.validateNotVapixError()
        } catch (e: JSONException) {
            throw InvalidServerResponseVapixException(e)
        }
    }
}
