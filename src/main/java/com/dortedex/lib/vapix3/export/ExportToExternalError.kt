/*
 * Names the numeric error codes below; fromErrorCode looks a code up by exact value, e.g. 220
 * gives MAXIMUM_NUMBER_JOBS_REACHED, while null or an unlisted code such as 100 gives null.
 */
package com.dortedex.lib.vapix3.export

@Suppress("unused")
enum class ExportToExternalError(val errorCode: Int) {
    NO_RECORDING_FOUND(110),
    INVALID_EXPORT_FORMAT(170),
    JOB_ID_NOT_FOUND(190),
    INVALID_EXTERNAL_DISK(200),
    UNUSABLE_EXTERNAL_DISK(210),
    MAXIMUM_NUMBER_JOBS_REACHED(220),
    INVALID_FILE_PATH(230);

    companion object {
        fun fromErrorCode(errorCode: Int?): ExportToExternalError? {
            return values().associateBy(ExportToExternalError::errorCode)[errorCode]
        }
    }
}
