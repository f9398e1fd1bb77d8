/*
 * Builds the parameter maps for the export CGIs. Every map carries schemaversion=1. The two export
 * builders add recording id, disk id and export format (matroska unless given), and they add an
 * optional key only when its argument is non-null.
 */
package com.dortedex.lib.vapix3.export

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

internal object RequestBuilder {
    const val PARAM_SCHEMA_VERSION = "schemaversion"
    const val PARAM_RECORDING_ID = "recordingid"
    const val PARAM_DISK_ID = "diskid"
    const val PARAM_EXTERNAL_DISK_ID = "externaldiskid"
    const val PARAM_STARTTIME = "starttime"
    const val PARAM_STOPTIME = "stoptime"
    const val PARAM_EXPORT_FORMAT = "exportformat"
    const val PARAM_FILEPATH = "filepath"
    const val PARAM_FILENAME = "filename"
    const val PARAM_JOB_ID = "jobid"
    const val PARAM_EXTERNAL_DISK_ID_VALUE = "USB_DISK"
    const val PARAM_MATROSKA_VALUE = "matroska"
    const val PARAM_ONE_VALUE = "1"
    const val EXPORT_CGI_DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'"

    /**
     * SimpleDateFormat is not thread-safe, so this single lazily created instance is only used
     * inside synchronized(dateFormatter). The fixed UTC zone turns epoch milliseconds into
     * Z-suffixed times, e.g. 0L gives 19700101T000000Z.
     */
    private val dateFormatter: SimpleDateFormat by lazy {
        SimpleDateFormat(EXPORT_CGI_DATE_FORMAT, Locale.US).apply { timeZone = SimpleTimeZone(0, "UTC") }
    }

    /**
     * JvmStatic exposes only this builder as a static method to Java callers.
     */
    @JvmStatic
    fun makeExportParameters(recordingId: String, diskId: String, startTime: Long?, stopTime: Long?, filename: String?,
            exportFormat: String = PARAM_MATROSKA_VALUE): HashMap<String, String> {
        val requestParameters = hashMapOf(PARAM_SCHEMA_VERSION to PARAM_ONE_VALUE,
                PARAM_RECORDING_ID to recordingId,
                PARAM_DISK_ID to diskId,
                PARAM_EXPORT_FORMAT to exportFormat)
        // A null start or stop time leaves its key out of the map instead of sending an empty
        // value.
        startTime?.let { requestParameters[PARAM_STARTTIME] = synchronized(dateFormatter) { dateFormatter.format(Date(startTime)) } }
        stopTime?.let { requestParameters[PARAM_STOPTIME] = synchronized(dateFormatter) { dateFormatter.format(Date(stopTime)) } }
        filename?.let { requestParameters[PARAM_FILENAME] = filename }
        return requestParameters
    }

    /**
     * Same shape as makeExportParameters, plus externaldiskid (USB_DISK by default) and an
     * optional filepath in place of filename.
     */
    fun makeExportToExternalParameters(recordingId: String, diskId: String, startTime: Long?, stopTime: Long?, filepath: String?,
            exportFormat: String = PARAM_MATROSKA_VALUE, externalDiskId: String = PARAM_EXTERNAL_DISK_ID_VALUE):
            HashMap<String, String> {
        val requestParameters = hashMapOf(PARAM_SCHEMA_VERSION to PARAM_ONE_VALUE,
                PARAM_RECORDING_ID to recordingId,
                PARAM_DISK_ID to diskId,
                PARAM_EXTERNAL_DISK_ID to externalDiskId,
                PARAM_EXPORT_FORMAT to exportFormat)
        startTime?.let { requestParameters[PARAM_STARTTIME] = synchronized(dateFormatter) { dateFormatter.format(Date(startTime)) } }
        stopTime?.let { requestParameters[PARAM_STOPTIME] = synchronized(dateFormatter) { dateFormatter.format(Date(stopTime)) } }
        filepath?.let { requestParameters[PARAM_FILEPATH] = filepath }
        return requestParameters
    }

    /**
     * Returns a read-only map; the job id is sent as its decimal text, e.g. 42 becomes "42".
     */
    fun makeJobStatusParameters(jobId: Int): Map<String, String> {
        return mapOf(PARAM_JOB_ID to jobId.toString(),
                PARAM_SCHEMA_VERSION to PARAM_ONE_VALUE)
    }
}
