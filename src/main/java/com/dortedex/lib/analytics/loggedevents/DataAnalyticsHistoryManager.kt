package com.dortedex.lib.analytics.loggedevents

import com.dortedex.lib.analytics.TimeProvider
import com.dortedex.lib.analytics.loggedevents.database.LoggedEventDao
import com.dortedex.lib.analytics.loggedevents.database.LoggedEventData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Manages the storage and retrieval of distinct logged analytics event names in a database.
 *
 * @property loggedEventDao The DAO (Data Access Object) responsible for database operations related to logged event data.
 */
class DataAnalyticsHistoryManager(private val loggedEventDao: LoggedEventDao) {

    /**
     * Stores or updates a distinct logged event in the database.
     *
     * @param event The logged event to be stored or updated.
     */
    suspend fun insertOrUpdate(event: String) = withContext(Dispatchers.IO) {
        // The timestamp is taken when this runs on the IO dispatcher. A repeated name bumps its
        // count instead of adding a row.
        loggedEventDao.insertOrUpdate(LoggedEventData(event, TimeProvider.currentTimeMillis()))
    }

    /**
     * Retrieves all distinct logged events from the database.
     *
     * @return A list of all logged events.
     */
    fun getAllLoggedEvents(): List<LoggedEvent> {
        // This blocks and does not switch dispatcher, so the caller picks the thread. The order of
        // the list is whatever the unordered query returns.
        return loggedEventDao.getAllLoggedEvents().map {
            LoggedEvent(it.event, it.timestamp, it.event_count)
        }
    }

    /**
     * Retrieves a specific distinct logged event by its name.
     *
     * @param eventName The name of the logged event to retrieve.
     * @return The logged event with the specified name, or null if not found.
     */
    fun getLoggedEvent(eventName: String): LoggedEvent? {
        // Null only when no row exists for this exact name.
        return loggedEventDao.getLoggedEvent(eventName)?.let {
            LoggedEvent(it.event, it.timestamp, it.event_count)
        }
    }
}
