/*
 * Room row for logged_events, keyed by event name, holding a timestamp and a count that starts at
 * 1.
 */
package com.dortedex.lib.analytics.loggedevents.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "logged_events")
data class LoggedEventData(
    @PrimaryKey val event: String,
    val timestamp: Long,
    @ColumnInfo(defaultValue = "1") val event_count: Int = 1
)
