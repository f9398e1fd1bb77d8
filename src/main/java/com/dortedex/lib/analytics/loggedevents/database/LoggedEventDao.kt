package com.dortedex.lib.analytics.loggedevents.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * Data Access Object (DAO) for managing logged event data.
 * Provides methods to interact with the underlying database for storing and retrieving logged event information.
 */
@Dao
interface LoggedEventDao {

    @Query("SELECT * FROM logged_events")
    fun getAllLoggedEvents(): List<LoggedEventData>

    /**
     * Event is the primary key, so this matches at most one row.
     */
    @Query("SELECT * FROM logged_events WHERE event = :event")
    fun getLoggedEvent(event: String): LoggedEventData?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(event: LoggedEventData): Long

    /**
     * Increments the stored count. The first insert starts at 1, so the second call makes it 2.
     */
    @Query("UPDATE logged_events SET timestamp = :timestamp, event_count = event_count + 1 WHERE event = :event")
    suspend fun update(event: String, timestamp: Long)

    /**
     * Runs the insert and the update atomically, so concurrent calls for one name each add to the
     * count.
     */
    @Transaction
    suspend fun insertOrUpdate(event: LoggedEventData) {
        // With IGNORE, Room returns -1 when the key already exists.
        val id = insert(event)
        if (id == -1L) {
            // Insert failed, update the existing row
            update(event.event, event.timestamp)
        }
    }
}
