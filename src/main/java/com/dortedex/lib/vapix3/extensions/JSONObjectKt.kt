/*
 * Throws a VAPIX exception when a JSON response carries an "error" object, and returns Unit
 * otherwise.
 */
package com.dortedex.lib.vapix3.extensions

import com.dortedex.lib.vapix3.InvalidRequestVapixException
import com.dortedex.lib.vapix3.VersionNotSupportedVapixException
import org.json.JSONObject

@Throws(InvalidRequestVapixException::class, VersionNotSupportedVapixException::class)
fun JSONObject.validateNotVapixError(): Unit = when {
    has("error") -> {
        val error = getJSONObject("error")
        val code = error.getInt("code")
        val message = error.getString("message")
        val subCode = if (error.has("details")) {
            error.getJSONObject("details").getString("subcode")
        } else null

        val subCodeText = when (subCode) {
            null -> ""
            else -> " (subcode: $subCode)"
        }
        // Example: code 2002, message "bad" and details.subcode "x" give "Error 2002: bad
        // (subcode: x)"; without details the suffix is empty.
        val msg = "Error $code: $message$subCodeText"
        // Only code 4001 maps to the version exception; every other code becomes an invalid
        // request.
        throw when (code) {
            4001 -> VersionNotSupportedVapixException(msg)
            else -> InvalidRequestVapixException(msg)
        }
    }
    else -> Unit
}
