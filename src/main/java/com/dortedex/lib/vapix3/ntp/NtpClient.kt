package com.dortedex.lib.vapix3.ntp

import bolts.CancellationToken
import bolts.Continuation
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient

class NtpClient (private val cgiClient: CgiClient = CgiClient()){

    /**
     * Gets the NTP info for the device
     *
     * @param vapixDevice VAPIX device to use for the call
     * @param ct Cancellation token
     * @return [Task] of [GetNtpInfoResponse]
     */
    fun getNtpInfoAsync(vapixDevice: VapixDevice, ct: CancellationToken): Task<GetNtpInfoResponse> {

        // A failed post faults the returned task without calling the parser. Cancelling ct cancels
        // it instead of parsing.
        return cgiClient
                .postAsync(
                        vapixDevice,
                        NTP_CGI_PATH,
                        null,
                        BodyBuilder.buildBodyForGetNtpInfo(),
                        CONTENT_TYPE_JSON,
                        ct
                ).onSuccess(Continuation { task->
                    ResponseParser.parseGetNtpInfoResponse(task.result)

                }, ct)
    }

    /**
     * Set the NTP config of the device
     *
     * @param vapixDevice VAPIX device to use for the call
     * @param configParameters Set of parameters to set NTP config
     * @param ct Cancellation token
     * @return [Task] of [Void]
     */
    fun setNtpClientConfigurationAsync(vapixDevice: VapixDevice,
                                       configParameters: SetNtpConfigParameters = SetNtpConfigParameters(),
                                       ct: CancellationToken): Task<Void> {
        // Both calls share ntp.cgi; the method name in the body selects the operation.
        return cgiClient
                .postAsync(
                        vapixDevice,
                        NTP_CGI_PATH,
                        null,
                        BodyBuilder.buildBodyForSetNtpClientConfiguration(configParameters),
                        CONTENT_TYPE_JSON,
                        ct
                ).onSuccess(Continuation { task->
                    ResponseParser.parseSetNtpClientConfigurationResponse(task.result)
                    // Any return value of the parser is dropped, and null is the only value a
                    // Task<Void> can carry. A parser exception still faults the task.
                    return@Continuation null
                }, ct)
    }

    private companion object {
        const val NTP_CGI_PATH = "axis-cgi/ntp.cgi"
        const val CONTENT_TYPE_JSON = "application/json"

    }
}
