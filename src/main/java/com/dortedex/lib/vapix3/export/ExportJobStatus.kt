/*
 * Pairs a Status with an Int progress; fromStatus matches text exactly, e.g. "Done" gives DONE,
 * but "done" or null gives null.
 */
package com.dortedex.lib.vapix3.export

@Suppress("unused")
data class ExportJobStatus(val status: Status, val progress: Int) {
    companion object {
        enum class Status(val status: String) {
            IN_PROGRESS("In Progress"),
            PROGRESS("Progress"),
            DONE("Done")
        }

        fun fromStatus(status: String?): Status? {
            return Status.values().associateBy(Status::status)[status]
        }
    }
}
