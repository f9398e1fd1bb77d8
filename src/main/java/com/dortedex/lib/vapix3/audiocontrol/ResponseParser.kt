/*
 * Turns the audio control endpoint's JSON replies into VolumeData and CapabilitiesData;
 * AudioControlClient calls these in its onSuccess step, so an exception thrown here faults the
 * returned Task. Any JSONException, from malformed JSON or a missing or mistyped key, is rethrown
 * as InvalidServerResponseVapixException.
 */
package com.dortedex.lib.vapix3.audiocontrol

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import org.json.JSONException
import org.json.JSONObject

object ResponseParser {

    fun parseGetVolume(response: String): VolumeData {
        try {
            val wrapper = JSONObject(response)
            // All six fields are required; the get calls throw when a key is absent, so a partial
            // Volume object fails the whole parse instead of yielding defaults.
            val configObject = wrapper.getJSONObject("Volume")
            val foregroundVolume = configObject.getInt("ForegroundVolume")
            val foregroundVolumeUnit = configObject.getString("ForegroundVolumeUnit")
            val foregroundVolumeMute = configObject.getBoolean("ForegroundVolumeMute")
            val backgroundVolume = configObject.getInt("BackgroundVolume")
            val backgroundVolumeUnit = configObject.getString("BackgroundVolumeUnit")
            val backgroundVolumeMute = configObject.getBoolean("BackgroundVolumeMute")
            return VolumeData(
                    foregroundVolume,
                    foregroundVolumeUnit,
                    foregroundVolumeMute,
                    backgroundVolume,
                    backgroundVolumeUnit,
                    backgroundVolumeMute)
        } catch (e: JSONException) {
            throw InvalidServerResponseVapixException(e)
        }
    }

    fun parseGetControlCapabilities(response: String): CapabilitiesData {
        try {
            val responseObject = JSONObject(response)
            val volumeRangesJSON = responseObject.getJSONObject("Capabilities")
                .getJSONArray("VolumeRanges")
            val volumeRanges = mutableListOf<VolumeRangeData>()
            // An empty VolumeRanges array gives the range 0..-1, which runs zero times, so the
            // result holds an empty list; each entry needs Unit, MinValue and MaxValue.
            for (i in 0..(volumeRangesJSON.length() - 1)) {
                val volumeRangeJSON = volumeRangesJSON.getJSONObject(i)
                val unit = volumeRangeJSON.getString("Unit")
                val maxValue =volumeRangeJSON.getInt("MaxValue")
                val minValue = volumeRangeJSON.getInt("MinValue")
                // VolumeRangeData takes min before max, the reverse of the read order above.
                volumeRanges.add(VolumeRangeData(unit, minValue, maxValue))
            }
            return CapabilitiesData(volumeRanges)
        } catch (e: JSONException) {
            throw InvalidServerResponseVapixException(e)
        }
    }
}
