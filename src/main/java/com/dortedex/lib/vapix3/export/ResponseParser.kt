/*
 * Parses XML replies from a recording export service into either an export job id or an
 * ExportJobStatus, using Simple XML's Persister to map the body onto the nested data classes
 * below. Both public parsers follow the same order: deserialize into ExportRecordingResponse,
 * reject bodies that carry neither the expected success element nor a GeneralError, call
 * throwIfError, and only then read the success fields. Malformed or unrecognized replies raise
 * InvalidServerResponseVapixException, while error codes that ExportToExternalError recognizes
 * raise InvalidRequestVapixException. No state is shared between calls.
 */
package com.dortedex.lib.vapix3.export

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.InvalidRequestVapixException
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import java.util.Locale
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.core.Persister

class ResponseParser {
	companion object {
		@Throws(InvalidServerResponseVapixException::class, InvalidRequestVapixException::class)
		fun parseExportToExternalResponse(response: String): Int? {
			// Any parser failure, including malformed XML, is wrapped so that callers only ever
			// see the declared Vapix exception types.
			val root = try {
				Persister().read(ExportRecordingResponse::class.java, response)
			} catch (e: Exception) {
				throw InvalidServerResponseVapixException("Deserialization failed for response: $response", e)
			}

			// A reply containing only the other success element, such as a job status reply passed
			// here, lands in this branch instead of quietly yielding null.
			if (root?.exportToExternalSuccess == null && root?.error == null) {
				throw InvalidServerResponseVapixException("Unrecognized export to external xml format, response: $response")
			}

			// Runs before the success fields are read, so a GeneralError wins even when a success
			// element is also present.
			throwIfError(root)

			// Still null when the success element lacks ExportToExternal or its JobId attribute.
			return root.exportToExternalSuccess?.exportToExternal?.jobId
		}

		@Throws(InvalidServerResponseVapixException::class, InvalidRequestVapixException::class)
		fun parseGetJobStatusResponse(response: String): ExportJobStatus {
			val root = try {
				Persister().read(ExportRecordingResponse::class.java, response)
			} catch (e: Exception) {
				throw InvalidServerResponseVapixException("Deserialization failed for response: $response", e)
			}

			if (root?.getJobStatusSuccess == null && root?.error == null) {
				throw InvalidServerResponseVapixException("Unrecognized export to external xml format, response: $response")
			}

			throwIfError(root)

			val status = root.getJobStatusSuccess?.jobStatus?.status
			val progress = root.getJobStatusSuccess?.jobStatus?.progress
			val jobStatus = ExportJobStatus.fromStatus(status)
			// Both a status string that fromStatus recognizes and a Progress attribute are
			// required, so a reply with either one missing is treated as a server fault.
			if (jobStatus == null || progress == null) {
				throw InvalidServerResponseVapixException("Unrecognized status and progress of job, response: $response")
			}

			return ExportJobStatus(jobStatus, progress)
		}

		@Throws(InvalidRequestVapixException::class, InvalidServerResponseVapixException::class)
		private fun throwIfError(root: ExportRecordingResponse) {
			root.error?.let {
				val errorCode = it.errorCode
				val errorDescription = it.errorDescription
				val error: ExportToExternalError? = ExportToExternalError.fromErrorCode(errorCode)
				// When fromErrorCode returns null, the code is treated as a server fault and the
				// raw description becomes the message.
				if (error == null) {
					throw InvalidServerResponseVapixException(errorDescription)
				} else {
					AxisLog.d("Invalid export to external request with error code: $errorCode, and description: $errorDescription}")
					// Locale.ROOT keeps the lowercased message the same whatever the device locale
					// is.
					throw InvalidRequestVapixException(error.name.lowercase(Locale.ROOT))
				}
			}
		}
	}

	/**
	 * With strict set to false, unknown elements are ignored, and because every field is optional,
	 * whichever branch the server sends still deserializes.
	 */
	@Root(name = "ExportRecordingResponse", strict = false)
	data class ExportRecordingResponse @JvmOverloads constructor(
		@field:Element(name = "ExportToExternalSuccess", required = false) var exportToExternalSuccess: ExportToExternalSuccess? = null,
		@field:Element(name = "GetJobStatusSuccess", required = false) var getJobStatusSuccess: GetJobStatusSuccess? = null,
		@field:Element(name = "GeneralError", required = false) var error: GeneralError? = null,
	)

	@Root(name = "ExportToExternalSuccess", strict = false)
	data class ExportToExternalSuccess(
		@field:Element(name = "ExportToExternal", required = false) var exportToExternal: ExportToExternal? = null,
	)

	data class ExportToExternal(@field:Attribute(name = "JobId", required = false) var jobId: Int? = null)

	@Root(name = "GetJobStatusSuccess", strict = false)
	data class GetJobStatusSuccess(@field:Element(name = "JobStatus", required = false) var jobStatus: JobStatus? = null)

	data class JobStatus @JvmOverloads constructor(
		@field:Attribute(name = "Status", required = false) var status: String? = null,
		@field:Attribute(name = "Progress", required = false) var progress: Int? = null,
	)

	@Root(name = "GeneralError", strict = false)
	data class GeneralError @JvmOverloads constructor(
		@field:Element(name = "ErrorCode", required = false) var errorCode: Int? = null,
		@field:Element(name = "ErrorDescription", required = false) var errorDescription: String? = null,
	)
}
