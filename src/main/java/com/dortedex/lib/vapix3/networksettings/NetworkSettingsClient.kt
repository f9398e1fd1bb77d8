package com.dortedex.lib.vapix3.networksettings

import bolts.CancellationToken
import bolts.Continuation
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient
import org.json.JSONObject

/**
 * Class representing a network settings client.
 */
class NetworkSettingsClient
/**
 * Create a new instance of this class.
 *
 * @param cgiClient The CGI client that is used to handle all the communication with the network.
 */
(private val cgiClient: CgiClient = CgiClient()) {

    // The path and content type are used only by the getNetworkInfo request.
    private companion object {
        const val CGI_PATH = "axis-cgi/network_settings.cgi"

        const val CONTENT_TYPE_JSON = "application/json"
    }

    /**
     * Get the serial numbers of the devices connected to switch ports.
     *
     * @param vapixDevice The VAPIX device used for the call.
     * @param ct A cancellation token to allow cancellation of the call.
     * @return A task that when the call is completed, gives the remote addresses without : in upper
     * case.
     */
    fun getConnectedSerialsAsync(
        vapixDevice: VapixDevice,
        ct: CancellationToken
    ): Task<List<String>> = getNetworkInfoAsync(vapixDevice, ct).onSuccess(Continuation { task -> ResponseParser.getConnectedSerials(task.result) }, ct)

    // If the response can't be turned into a JSONObject, the task faults here, so that error is
    // not wrapped in InvalidServerResponseVapixException. If ct is cancelled first, the returned
    // task is cancelled instead of parsing.
    private fun getNetworkInfoAsync(
        vapixDevice: VapixDevice,
        ct: CancellationToken
    ): Task<JSONObject> = cgiClient
            .postAsync(
                    vapixDevice,
                    CGI_PATH,
                    null,
                    BodyBuilder.buildBodyForGetNetworkInfo(),
                    CONTENT_TYPE_JSON,
                    ct
            )
            .onSuccess(Continuation { task -> JSONObject(task.result) }, ct)
}
