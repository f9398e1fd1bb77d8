/*
 * Turns the JSON text of a getAllProperties reply into a flat map by copying every key and string
 * value under data.propertyList.
 */
package com.dortedex.lib.vapix3.basicdeviceinfo

import java.util.HashMap

import org.json.JSONObject

internal object ResponseParser {
    private const val DATA_KEY = "data"
    private const val PROPERTY_LIST_KEY = "propertyList"

    fun parseGetAllPropertiesResponse(response: String): Map<String, String> {
        // getJSONObject throws if either level is missing, which fails the calling task.
        val propertyListJson = JSONObject(response)
            .getJSONObject(DATA_KEY)
            .getJSONObject(PROPERTY_LIST_KEY)

        val responseMap = HashMap<String, String>()
        propertyListJson.keys().forEach {
            responseMap[it] = propertyListJson.getString(it)
        }
        return responseMap
    }
}
