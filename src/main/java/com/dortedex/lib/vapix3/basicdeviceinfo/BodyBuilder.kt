/*
 * Builds the JSON request body that BasicDeviceInfoClient posts to basicdeviceinfo.cgi, encoded as
 * bytes for the CGI client.
 */
package com.dortedex.lib.vapix3.basicdeviceinfo

import org.json.JSONObject

internal object BodyBuilder {
    private const val API_VERSION_KEY = "apiVersion"
    private const val METHOD_KEY = "method"
    private const val API_VERSION_VALUE = "1.0"
    private const val METHOD_GET_ALL_PROPERTIES = "getAllProperties"

    fun buildBodyForGetAllProperties(): ByteArray {
        val requestParameters = mapOf(
            API_VERSION_KEY to API_VERSION_VALUE,
            METHOD_KEY to METHOD_GET_ALL_PROPERTIES
        )

        // Encodes the two-key JSON object as UTF-8, the Kotlin default for toByteArray().
        return JSONObject(requestParameters).toString().toByteArray()
    }
}
