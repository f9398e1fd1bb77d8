package com.dortedex.lib.vapix3.basicdeviceinfo

import bolts.CancellationToken
import bolts.Continuation
import bolts.Task

import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient

/**
 * This is a helper class to convert VAPIX (axis-cgi/basicdeviceinfo.cgi) calls into
 * simple-to-use methods. Supported VAPIX methods:
 * - getAllProperties
 */
class BasicDeviceInfoClient(private val cgiClient: CgiClient = CgiClient()) {
    private companion object {
        const val BDI_CGI_PATH = "axis-cgi/basicdeviceinfo.cgi"
        const val CONTENT_TYPE_JSON = "application/json"
    }

    /**
     * Method for getting all properties in JSON format.
     *
     * @param vapixDevice the device, that URLs will be retrieved from.
     * @param cancellationToken Cancellation token.
     *
     * @return A Task with the Map<String, String> result.
     */
    fun getAllPropertiesAsync(vapixDevice: VapixDevice,
                              cancellationToken: CancellationToken): Task<Map<String, String>> {
        // The body is sent as a JSON POST. onSuccess runs the parser only when the post succeeded,
        // so a failed or cancelled request passes through unchanged.
        return cgiClient
            .postAsync(vapixDevice, BDI_CGI_PATH, null, BodyBuilder.buildBodyForGetAllProperties(),
                CONTENT_TYPE_JSON, cancellationToken)
            .onSuccess(Continuation {
                val responseBody: String = it.result
                // Bolts catches an exception thrown while parsing here, so the returned task
                // faults instead of throwing to the caller.
                ResponseParser.parseGetAllPropertiesResponse(responseBody)
            }, cancellationToken)
    }
}
