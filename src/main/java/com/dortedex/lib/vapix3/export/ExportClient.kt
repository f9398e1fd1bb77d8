/*
 * Drives three export CGIs on a device with parameter maps built by RequestBuilder.
 * exportEventAsync opens a connection and streams the response body into a local file with
 * FileSaver. exportEventToExternalAsync has the device export to an external disk and parses an
 * Int from the reply. getJobStatusAsync reads an ExportJobStatus for a job id. Parsing runs in
 * onSuccess, so it happens only if the request itself succeeded.
 */
package com.dortedex.lib.vapix3.export

import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient

class ExportClient(
        private val cgiClient: CgiClient = CgiClient()
) {

    /**
     * Passes a null filename, so no filename parameter is sent. The connection is disconnected in
     * finally whether saving returns or throws. The token is checked only after that, and that
     * check is the one reason ct must be non-null here.
     */
    @Suppress("unused")
    fun exportEventAsync(device: VapixDevice, recordingId: String, diskId: String, startTime: Long?, stopTime: Long?, pathToStoreFetchedRecording: String, ct: CancellationToken): Task<String> {
        val requestParameters = RequestBuilder.makeExportParameters(recordingId, diskId, startTime, stopTime, null)
        return cgiClient.getExportConnectionAsync(device, EXPORT_CGI_PATH, requestParameters, ct)
                .onSuccess {
                    val httpUrlConnection = it.result
                    try {
                        AxisLog.d("Connected successfully, starting to save stream.")
                        val fileSaver = FileSaver()
                        fileSaver.saveToFile(httpUrlConnection.inputStream, pathToStoreFetchedRecording)
                    } finally {
                        httpUrlConnection.disconnect()
                        // An exception thrown here replaces any exception from saving, so on
                        // cancellation the task faults with the cancellation even if the save also
                        // failed.
                        ct.throwIfCancellationRequested()
                    }
                }
    }

    @Suppress("unused")
    fun exportEventToExternalAsync(device: VapixDevice, recordingId: String, diskId: String, filepath: String, startTime: Long?, stopTime: Long?, ct: CancellationToken?): Task<Int> {
        val requestParameters = RequestBuilder.makeExportToExternalParameters(recordingId, diskId, startTime, stopTime, filepath)
        return cgiClient.getDataAsync(device, EXPORT_TO_EXTERNAL_CGI_PATH, requestParameters, ct)
                .onSuccess {
                    ResponseParser.parseExportToExternalResponse(String(it.result))
                }
    }

    @Suppress("unused")
    fun getJobStatusAsync(device: VapixDevice, jobId: Int, ct: CancellationToken?): Task<ExportJobStatus> {
        val requestParameters = RequestBuilder.makeJobStatusParameters(jobId)
        return cgiClient.getDataAsync(device, GET_JOB_STATUS_CGI_PATH, requestParameters, ct)
                .onSuccess {
                    ResponseParser.parseGetJobStatusResponse(String(it.result))
                }
    }

    companion object {
        private const val EXPORT_CGI_PATH = "axis-cgi/record/export/exportrecording.cgi"
        private const val EXPORT_TO_EXTERNAL_CGI_PATH = "axis-cgi/record/export/exporttoexternal.cgi"
        private const val GET_JOB_STATUS_CGI_PATH = "axis-cgi/record/export/getjobstatus.cgi"
    }
}
