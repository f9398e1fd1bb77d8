package com.dortedex.lib.vapix3.audiocontrol

import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient
import java.nio.charset.StandardCharsets

/**
 * The CgiClient can be injected; by default each client builds its own.
 */
class AudioControlClient(private val cgiClient: CgiClient = CgiClient()) {

    /**
     *  Get the current audio sound volume and mute configuration settings
     *
     * @param device a VapixDevice object
     * @param ct a CancellationToken object for the request
     * @param timeout the timeout in ms for the request to take place, defaults to 30000ms
     *
     * @return a Task that will resolve to a [VolumeData] object,
     *         or if it errors or is canceled, will resolve to a Exception
     */
    fun getVolumeAsync(device: VapixDevice, ct: CancellationToken, timeout: Int = 30000):
            Task<VolumeData> {
        // The body is {"axac:GetVolume":{}}, sent as UTF-8 JSON.
        val getVolumeJSON = RequestBuilder.makeGetVolumeRequestBody().toString()
        // onSuccess parses only after a successful post, so errors and cancellation pass through
        // unchanged. A malformed reply makes the parser throw InvalidServerResponseVapixException,
        // which faults the returned task.
        return cgiClient.postAsync(
                device,
                "/vapix/audiocontrol",
                null,
                getVolumeJSON.toByteArray(StandardCharsets.UTF_8),
                "application/json",
                timeout,
                ct).onSuccess { task ->
                    ResponseParser.parseGetVolume(task.result)
        }
    }

    /**
     * Configures the audio sound volume and mute settings. Can set both foreground and
     * background volume and mute by passing the respective parameters to the function.
     *
     * Parameters not supplied will not be sent in the POST request and no changes will
     * be made to these settings.
     *
     * @param device a VapixDevice object
     * @param foregroundMuteValue true will mute foreground sound, false will unmute
     *                            foreground sound
     * @param foregroundVolumeUnit the unit set to the value (i.e. PERCENT)
     * @param foregroundVolumeValue the volume level (range check must be done by caller)
     * @param backgroundMuteValue true will mute background sound, false will unmute
     *                            background sound
     * @param backgroundVolumeUnit the unit set to the value (i.e. PERCENT)
     * @param backgroundVolumeValue the volume level (range check must be done by caller)
     * @param cancellationToken a CancellationToken object for the request
     * @param timeout the timeout in ms for the request to take place, defaults to 30000ms
     *
     * @return a Task of String, will resolve to the response String from the camera,
     *         or if it errors or is canceled, will resolve to a Exception
     */
    fun setVolumeAsync(
            device: VapixDevice,
            foregroundMuteValue: Boolean?,
            foregroundVolumeUnit: String?,
            foregroundVolumeValue: Int?,
            backgroundMuteValue: Boolean?,
            backgroundVolumeUnit: String?,
            backgroundVolumeValue: Int?,
            cancellationToken: CancellationToken,
            timeout: Int = 30000) : Task<String> {
        // Null arguments are left out of the body, so the device keeps its current value for those
        // settings.
        val setSoundConfigurationJSON = RequestBuilder.makeSetVolumeRequestBody(
            foregroundMuteValue,
            foregroundVolumeUnit,
            foregroundVolumeValue,
            backgroundMuteValue,
            backgroundVolumeUnit,
            backgroundVolumeValue).toString()
        // There is no parsing step, so callers get the raw response string.
        return cgiClient.postAsync(
                device,
                "/vapix/audiocontrol",
                null,
                setSoundConfigurationJSON.toByteArray(StandardCharsets.UTF_8),
                "application/json",
                timeout,
                cancellationToken)
    }

    /**
     * Returns the devices Audio Control Service capabilities
     *
     * @param device a VapixDevice object
     * @param cancellationToken a CancellationToken object for the request
     * @param timeout the timeout in ms for the request to take place, defaults to 30000ms
     *
     * @return a Task of Capabilities Data, will resolve to a Capabilities Data object,
     *         or if it errors or is canceled, will resolve to a Exception
     */
    fun getControlCapabilitiesAsync(
            device: VapixDevice,
            cancellationToken: CancellationToken,
            timeout: Int = 30000): Task<CapabilitiesData> {
        // The body is {"axac:GetControlCapabilities":{}}.
        val getControlCapabilitiesJSON = RequestBuilder.makeGetControlCapabilitiesRequestBody()
            .toString()
        // The result is parsed as in getVolumeAsync, and a malformed reply faults the task.
        return cgiClient.postAsync(
            device,
            "/vapix/audiocontrol",
            null,
            getControlCapabilitiesJSON.toByteArray(StandardCharsets.UTF_8),
            "application/json",
            timeout,
            cancellationToken
        ).onSuccess { task ->
            ResponseParser.parseGetControlCapabilities(task.result)
        }
    }

}
