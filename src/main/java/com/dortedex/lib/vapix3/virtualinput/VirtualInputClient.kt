/*
 * Activates or deactivates a virtual input port on a device by sending a CGI GET through CgiClient
 * and mapping the reply with ResponseParser. Both methods build the same query from the port
 * number and differ only in the CGI path, so their results mean the same thing: true when the
 * device reports StateChanged as true.
 */
package com.dortedex.lib.vapix3.virtualinput

import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient

/**
 * Client for activating and deactivating virtual input ports.
 */
class VirtualInputClient @JvmOverloads constructor(
        private val cgiClient: CgiClient = CgiClient()) {

    private companion object {
        @Deprecated("use vapix interface documentation")
        const val VIRTUAL_INPUT_PATH = "axis-cgi/virtualinput/"

        @Deprecated("use vapix interface documentation")
        const val ACTIVATE_CGI = "${VIRTUAL_INPUT_PATH}activate.cgi"

        @Deprecated("use vapix interface documentation")
        const val DEACTIVATE_CGI = "${VIRTUAL_INPUT_PATH}deactivate.cgi"
    }

    /**
     * Activate a virtual input port with the given port id
     */
    fun activatePort(port: Int,
            vapixDevice: VapixDevice, ct: CancellationToken): Task<Boolean> {

        val getParam = RequestBuilder.makeVirtualInputRequest(port)

        // onSuccess runs only if the request task completed without a fault or cancellation;
        // otherwise that state passes through unchanged, and an exception thrown by the parser
        // faults the returned task.
        return cgiClient.getDataAsync(vapixDevice, ACTIVATE_CGI, getParam, ct)
                .onSuccess {
                    val response = String(it.result)
                    ResponseParser.parseVirtualInputResponse(response)
                }
    }

    /**
     * Deactivate a virtual input port with the given port id.
     */
    fun deactivatePort(port: Int,
            vapixDevice: VapixDevice, ct: CancellationToken) : Task<Boolean> {

        val getParam = RequestBuilder.makeVirtualInputRequest(port)

        return cgiClient.getDataAsync(vapixDevice, DEACTIVATE_CGI, getParam, ct)
                .onSuccess {
                    val response = String(it.result)
                    ResponseParser.parseVirtualInputResponse(response)
                }
    }
}
