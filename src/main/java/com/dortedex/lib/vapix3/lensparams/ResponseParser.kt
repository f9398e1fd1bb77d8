/*
 * Turns lens-parameter XML responses into Simple-annotated data objects and either returns the
 * requested values or throws. Each public parse function reads the whole text into
 * LensParamsResponse and rejects a parse failure or a document with neither a Success nor an Error
 * element. It then passes the result to throwIfError before reading its own branch under Success.
 * Error code 2 maps to InvalidRequestVapixException, and any other error, including one with no
 * code, maps to InvalidServerResponseVapixException. Calls share no state, since each one builds
 * its own Persister.
 */
package com.dortedex.lib.vapix3.lensparams

import com.dortedex.lib.vapix3.InvalidRequestVapixException
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import org.simpleframework.xml.core.Persister

/**
 * The nested classes use strict = false, so unknown elements in the XML are ignored rather than
 * failing the parse.
 */
internal class ResponseParser {
    // Create Simple objects.

    @Root(name = "LensParamsResponse", strict = false)
    data class LensParamsResponse(
        @field:Element(name = "Success", required = false) var lensParamsSuccess: LensParamsSuccess? = null,
        @field:Element(name = "Error", required = false) var error: Error? = null
    )

    @Root(name = "Success", strict = false)
    data class LensParamsSuccess(
        @field:Element(name = "GetRadialDistortionParamsSuccess", required = false) var radialDistortion: GetRadialDistortionParams? = null,
        @field:Element(name = "GetOpticalCenterSuccess", required = false) var opticalCenter: GetOpticalCenterParams? = null
    )

    /**
     * Only GeneralError is mapped, so an Error element with other children still reaches
     * throwIfError, with a null code and description.
     */
    @Root(name = "Error", strict = false)
    data class Error(
        @field:Element(name = "GeneralError", required = false) var generalError: GeneralError? = null
    ) {
        data class GeneralError(
            @field:Element(name = "ErrorCode", required = false) var errorCode: Int? = null,
            @field:Element(name = "ErrorDescription", required = false) var errorDescription: String? = null
        )
    }

    @Root(name = "GetRadialDistortionParamsSuccess", strict = false)
    data class GetRadialDistortionParams(
        @field:ElementList(entry = "CoefficientData", inline = true, required = false) var coefficientDatas: List<CoefficientData>? = null
    ) {
        /**
         * Both fields use Element's default required = true, so an entry missing CoeffName or
         * CoeffValue makes the read throw, which is reported as a deserialization failure.
         */
        @Root(name = "CoefficientData", strict = false)
        data class CoefficientData(
            @field:Element(name = "CoeffName") var coeffName: String? = null,
            @field:Element(name = "CoeffValue") var coeffValue: Double? = null
        )
    }

    /**
     * CoordinateData and its X and Y elements are required, so an optical-center success without
     * them fails the whole read.
     */
    @Root(name = "GetOpticalCenterSuccess", strict = false)
    data class GetOpticalCenterParams(
        @field:Element(name = "CoordinateData") var coordinateData: CoordinateData? = null
    ) {
        @Root(name = "CoordinateData", strict = false)
        data class CoordinateData(
            @field:Element(name = "XCoordinate") var opticalCenterX: Double? = null,
            @field:Element(name = "YCoordinate") var opticalCenterY: Double? = null
        )
    } // End create Simple objects.

    companion object {

        // Error code that indicates an invalid request
        private const val INVALID_REQUEST_ERROR_CODE = 2

        @Throws(InvalidServerResponseVapixException::class, InvalidRequestVapixException::class)
        fun parseGetRadialDistortionParamsResponse(
            response: String
        ): List<GetRadialDistortionParams.CoefficientData>? {

            val serializer = Persister()
            val lensParamsResponse: LensParamsResponse?

            try {
                // Any parse exception, such as malformed XML or a missing required element, is
                // wrapped together with the raw response text.
                lensParamsResponse = serializer.read(LensParamsResponse::class.java, response)
            } catch (e: Exception) {
                throw InvalidServerResponseVapixException(
                    "Deserialization failed for response: $response", e
                )
            }

            // A document with a recognised root but neither a Success nor an Error child parses to
            // a response whose fields are both null, and it is rejected here.
            if (lensParamsResponse?.lensParamsSuccess == null && lensParamsResponse?.error == null) {
                throw InvalidServerResponseVapixException(
                    "Unrecognized lens param xml format, response: $response"
                )
            }

            // This must run before the return, because a response can carry both Success and
            // Error, and the error takes precedence.
            throwIfError(lensParamsResponse) // Throw exception if the response contains any errors.

            // The result is null when Success holds no GetRadialDistortionParamsSuccess element or
            // when that element has no CoefficientData entries.
            return lensParamsResponse.lensParamsSuccess?.radialDistortion?.coefficientDatas
        }

        @Throws(InvalidServerResponseVapixException::class, InvalidRequestVapixException::class)
        fun parseGetOpticalCenterParamsResponse(
            response: String
        ): GetOpticalCenterParams.CoordinateData? {

            val serializer = Persister()
            val lensParamsResponse: LensParamsResponse?

            try {
                lensParamsResponse = serializer.read(LensParamsResponse::class.java, response)
            } catch (e: Exception) {
                throw InvalidServerResponseVapixException(
                    "Failed to deserialize lens param response: $response", e
                )
            }

            if (lensParamsResponse?.lensParamsSuccess == null && lensParamsResponse?.error == null) {
                throw InvalidServerResponseVapixException(
                    "Unrecognized lens param xml format, response: $response"
                )
            }

            throwIfError(lensParamsResponse) // Throw exception if the response contains any errors.

            // The result is null when Success lacks a GetOpticalCenterSuccess element, for example
            // when it only holds radial distortion data.
            return lensParamsResponse.lensParamsSuccess?.opticalCenter?.coordinateData
        }

        @Throws(InvalidServerResponseVapixException::class, InvalidRequestVapixException::class)
        private fun throwIfError(lensParamsResponse: LensParamsResponse) {

            lensParamsResponse.error?.let { error ->

                val errorCode = error.generalError?.errorCode
                val errorDescription = error.generalError?.errorDescription

                // For example, code 2 gives InvalidRequestVapixException, while code 5 or a
                // missing code gives InvalidServerResponseVapixException.
                if (errorCode != null && errorCode == INVALID_REQUEST_ERROR_CODE) {
                    throw InvalidRequestVapixException(
                        createExceptionMessage(errorCode, errorDescription)
                    )
                } else {
                    throw InvalidServerResponseVapixException(
                        createExceptionMessage(errorCode, errorDescription)
                    )
                }
            }
        }

        /**
         * Null values are interpolated as the text "null", so a bare Error element still produces
         * a message.
         */
        private fun createExceptionMessage(errorCode: Int?, errorDescription: String?): String {
            return "Invalid lens param request with error code: $errorCode, and description: $errorDescription}"
        }
    }
}
