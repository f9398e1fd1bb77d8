/*
 * Checks a time API reply only for an API error, which validateNotVapixError raises as its own
 * exception. Text that is not valid JSON becomes InvalidServerResponseVapixException. Nothing is
 * returned on success.
 */
package com.dortedex.lib.vapix3.time

import com.dortedex.lib.vapix3.InvalidRequestVapixException
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import com.dortedex.lib.vapix3.VersionNotSupportedVapixException
import com.dortedex.lib.vapix3.extensions.validateNotVapixError
import org.json.JSONException
import org.json.JSONObject

internal object ResponseParser {
    @Throws(
            InvalidServerResponseVapixException::class,
            InvalidRequestVapixException::class,
            VersionNotSupportedVapixException::class
    )
    fun parseGenericTimeResponse(response: String) {
        try {
            JSONObject(response).validateNotVapixError()
        } catch (e: JSONException) {
            throw InvalidServerResponseVapixException(e)
        }
    }
}
