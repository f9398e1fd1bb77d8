/*
 * Turns the XML body of a virtual input activate or deactivate reply into a Boolean or an
 * exception. parseVirtualInputResponse deserializes it with the Simple XML Persister into the
 * nested data classes below. It then checks in a fixed order: unreadable XML, then neither Success
 * nor Error, then an Error element, and last the StateChanged text. Any Error element ends in an
 * exception, so a body that carries both Success and Error is treated as an error. The classes are
 * lenient: strict = false skips unknown elements, and required = false leaves absent ones null, so
 * the null checks catch missing pieces.
 */
package com.dortedex.lib.vapix3.virtualinput

import com.dortedex.lib.vapix3.InvalidRequestVapixException
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.core.Persister

/**
 * Helper class for parsing vapix virtual input responses.
 */
internal object ResponseParser {

    /**
     * These codes are read from GeneralError/ErrorCode, and each maps to its own exception type
     * below; any other code, or no code at all, falls to the generic server-response exception.
     */
    private const val MISSING_ARGUMENT_ERROR_CODE = 2
    private const val VIRTUAL_PORT_NOT_FOUND_ERROR_CODE = 20

    /**
     * Parse the response xml in string format.
     */
    fun parseVirtualInputResponse(response: String) : Boolean {
        val virtualInputResponse: VirtualInputResponse
        try {
            // Any parse failure, including malformed XML, is rethrown with the raw body attached,
            // so callers only see vapix exceptions.
            virtualInputResponse = Persister().read(VirtualInputResponse::class.java, response)
        } catch (e: Exception) {
            throw InvalidServerResponseVapixException(
                "Failed to deserialize virtual input response: $response", e)
        }

        if (virtualInputResponse.success == null && virtualInputResponse.error == null)
            throw InvalidServerResponseVapixException(
                "Unrecognized virtual input xml format, response: $response")

        // run makes the error the receiver, and the when always throws, so reaching the success
        // checks means there was no Error element; code 20 passes only the description, while code
        // 2 and all other codes get the combined message.
        virtualInputResponse.error?.run {
            val errorCode = this.generalError?.errorCode
            val errorDescription = this.generalError?.errorDescription
            throw when(errorCode) {
                MISSING_ARGUMENT_ERROR_CODE ->
                    InvalidRequestVapixException(createExceptionMessage(errorCode, errorDescription))
                VIRTUAL_PORT_NOT_FOUND_ERROR_CODE ->
                    VirtualPortNotFoundException(errorDescription)
                else -> InvalidServerResponseVapixException(
                    createExceptionMessage(errorCode, errorDescription))
            }
        }

        // Each value is the raw StateChanged text, and it is null when Success, the matching
        // ActivateSuccess or DeactivateSuccess, or StateChanged itself is absent.
        val deactivationSuccessful = virtualInputResponse.success?.deactivateSuccess?.stateChanged
        val activationSuccessful = virtualInputResponse.success?.activateSuccess?.stateChanged
        // Elvis binds tighter than ||, so this reads as (activate ?: false) || (deactivate ?:
        // false) with a substring test; StateChanged "true" on either side gives true, "false"
        // gives false and passes the check below, and a Success with neither child throws there.
        val isActivated = activationSuccessful?.contains("true") ?: false
                || deactivationSuccessful?.contains("true") ?: false

        // Neither "true" nor "false" reported: the state change is missing
        if (!isActivated && !(activationSuccessful?.contains("false") ?: false) &&
                !(deactivationSuccessful?.contains("false") ?: false))
            throw InvalidServerResponseVapixException(
                "StateChange in virtual input request was null, response :$response")

        return isActivated
    }

    private fun createExceptionMessage(errorCode: Int?, errorDescription: String?) : String {
       return "Invalid virtual input request with error code: $errorCode, and description: $errorDescription}"
    }

    @Root(name = "VirtualInputResponse", strict = false)
    data class VirtualInputResponse @JvmOverloads constructor(
        @field:Element(name = "Success", required = false)
        var success: VirtualInputResponseSuccess? = null,

        @field:Element(name = "Error", required = false)
        var error: VirtualInputResponseError? = null
    )

    @Root(name = "Success", strict = false)
    data class VirtualInputResponseSuccess @JvmOverloads constructor(
        @field:Element(name = "ActivateSuccess", required = false)
        var activateSuccess: ActivateSuccess? = null,

        @field:Element(name = "DeactivateSuccess", required = false)
        var deactivateSuccess: DeactivateSuccess? = null
    )

    @Root(name = "ActivateSuccess", strict = false)
    data class ActivateSuccess @JvmOverloads constructor(
        @field:Element(name = "StateChanged", required = false)
        var stateChanged: String? = null
    )

    @Root(name = "DeactivateSuccess", strict = false)
    data class DeactivateSuccess @JvmOverloads constructor(
        @field:Element(name = "StateChanged", required = false)
        var stateChanged: String? = null
    )

    @Root(name = "Error", strict = false)
    data class VirtualInputResponseError @JvmOverloads constructor(
        @field:Element(name = "GeneralError", required = false)
        var generalError: GeneralError? = null
    ) {
        data class GeneralError @JvmOverloads constructor(
            @field:Element(name = "ErrorCode", required = false)
            var errorCode: Int? = null,

            @field:Element(name = "ErrorDescription", required = false)
            var errorDescription: String? = null
        )
    }
}
