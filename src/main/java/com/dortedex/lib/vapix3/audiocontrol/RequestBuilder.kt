/*
 * Builds the JSON bodies that AudioControlClient posts to the audio control endpoint: each is a
 * one-key object whose key names the action and whose value holds its arguments, an empty object
 * for the two read requests.
 */
package com.dortedex.lib.vapix3.audiocontrol

import org.json.JSONObject

object RequestBuilder {

    fun makeGetVolumeRequestBody() = JSONObject().apply {
        put("axac:GetVolume", JSONObject())
    }

    fun makeSetVolumeRequestBody(
            foregroundMuteValue: Boolean?,
            foregroundVolumeUnit: String?,
            foregroundVolumeValue: Int?,
            backgroundMuteValue: Boolean?,
            backgroundVolumeUnit: String?,
            backgroundVolumeValue: Int?,) = JSONObject().apply {
        val setVolumeBody = JSONObject()
        val volumeBody = JSONObject()
        // Only non-null arguments are written, so a setting passed as null is left out of the
        // request; with all six null the body is {"axac:SetVolume":{"Volume":{}}}.
        if (foregroundMuteValue != null) {
            volumeBody.put("ForegroundVolumeMute", foregroundMuteValue)
        }
        if (foregroundVolumeValue != null) {
            volumeBody.put("ForegroundVolume", foregroundVolumeValue)
        }
        if (foregroundVolumeUnit != null) {
            volumeBody.put("ForegroundVolumeUnit", foregroundVolumeUnit)
        }
        if (backgroundMuteValue != null) {
            volumeBody.put("BackgroundVolumeMute", backgroundMuteValue)
        }
        if (backgroundVolumeValue != null) {
            volumeBody.put("BackgroundVolume", backgroundVolumeValue)
        }
        if (backgroundVolumeUnit != null) {
            volumeBody.put("BackgroundVolumeUnit", backgroundVolumeUnit)
        }
        setVolumeBody.put("Volume", volumeBody)
        put("axac:SetVolume", setVolumeBody)
    }

    fun makeGetControlCapabilitiesRequestBody() = JSONObject().apply {
        put("axac:GetControlCapabilities", JSONObject())
    }

}
