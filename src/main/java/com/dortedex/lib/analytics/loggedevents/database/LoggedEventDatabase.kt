/*
 * Holds one shared Room database for logged events, built on the first getDatabase call and reused
 * after that; callers get the LoggedEventDao from it.
 */
package com.dortedex.lib.analytics.loggedevents.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [LoggedEventData::class], version = 1, exportSchema = false)
abstract class LoggedEventDatabase : RoomDatabase() {
    abstract fun loggedEventDao(): LoggedEventDao

    companion object {
        @Volatile
        private var INSTANCE: LoggedEventDatabase? = null

        fun getDatabase(context: Context): LoggedEventDatabase {
            // The volatile read skips the lock once the database is built, and the second check
            // inside synchronized stops two threads from building separate instances.
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    LoggedEventDatabase::class.java,
                    "logged_event_database"
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }
}
