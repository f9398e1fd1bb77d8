/*
 * Asks a device to restart through one CGI call with no parameters. The returned Task succeeds
 * with null once the request completes, and the response body is ignored.
 */
package com.dortedex.lib.vapix3.restart

import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient

/**
 * Interface-class to the VAPIX restart CGI API.
 */
class RestartClient(private val cgiClient: CgiClient = CgiClient()) {

    /** Restarts the device. */
    fun restart(vapixDevice: VapixDevice, ct: CancellationToken): Task<Void> =
            cgiClient.getDataAsync(vapixDevice,
                    RESTART_CGI_PATH,
                    null,
                    ct).onSuccess { null }

    /**
     * The path is relative and is handed to CgiClient unchanged.
     */
    private companion object {
        const val RESTART_CGI_PATH = "axis-cgi/restart.cgi"
    }
}
