package com.dortedex.lib.vapix3.time

import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient
import java.util.Date
import org.json.JSONException

/**
 * Interface-class to the VAPIX time CGI API The *time.cgi* CGI allows for setting time and time zone.
 */
class TimeClient(private val cgiClient: CgiClient = CgiClient()) {
    /**
     * Sets the date and time of the device.
     *
     * @param date Date to set
     */
    fun setDateTimeAsync(vapixDevice: VapixDevice, date: Date, ct: CancellationToken): Task<Void> {
        val body = BodyBuilder.buildBodyForSetDateTime(date)

        return postWithBody(vapixDevice, body, ct)
    }

    /**
     * Sets the time zone of the device.
     *
     * @param timeZone The time zone, e.g. "UTC".
     */
    @Throws(JSONException::class)
    fun setTimeZoneAsync(vapixDevice: VapixDevice, timeZone: String, ct: CancellationToken): Task<Void> {
        // A JSONException here is thrown to the caller directly, before any request is made, not
        // through the task.
        val body = BodyBuilder.buildBodyForSetTimeZone(timeZone)

        return postWithBody(vapixDevice, body, ct)
    }

    /**
     * ct is passed to the continuation too, so a cancel also skips parsing.
     */
    private fun postWithBody(vapixDevice: VapixDevice, body: ByteArray, ct: CancellationToken?): Task<Void> =
            cgiClient.postAsync(vapixDevice, CGI_PATH, null, body, CONTENT_TYPE_JSON, ct)
                    .onSuccess({
                        // An error reply throws here, and Bolts turns that into a faulted task.
                        ResponseParser.parseGenericTimeResponse(it.result)
                        null
                    }, ct)

    private companion object {
        const val CONTENT_TYPE_JSON = "application/json"
        // Both setters post to this path; the "method" field in the body picks the action.
        const val CGI_PATH = "axis-cgi/time.cgi"
    }
}
