package com.dortedex.lib.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.dortedex.lib.analytics.events.Category
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.EventBuilder
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.Status
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putInt
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.loggedevents.DataAnalyticsHistoryManager
import com.dortedex.lib.analytics.loggedevents.LoggedEvent
import com.dortedex.lib.analytics.loggedevents.database.LoggedEventDatabase
import com.dortedex.lib.log.AxisLog
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlin.ReplaceWith

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *
 * Class handles all the data analytics. Logging to Axis Log, Event History DB and to Firebase.
 *
 * How to implement:
 *
 *      In the `Application` class `onCreate`, call the `initialize` function.
 *
 *      If you want to enable debug logs for your project, `initialize(context, dataCollectionAllowed, enableDebugLogs)`
 *      function can be used with `enableDebugLogs=true`.
 *
 *      If data analytics should be enabled/disabled call `enable(boolean)` with a boolean value. For example,
 *      the UI should have a toggle that the user can toggle on/off for sending data analytics and that value
 *      can be sent to this function.
 *
 *      To log a event use the appropriate `logEvent...` function.
 *
 *
 * Note: The event names are generated from categories and events by EventBuilder.
 *
 * Example implementation:
 *
 * ```
 * override fun onCreate() {
 *      super.onCreate()
 *
 *      DataAnalyticsManager.getInstance().initialize(this, true)
 * }
 * ```
 *
 */
class DataAnalyticsManager {
    /**
     *
     * Analytics instance to forward events to
     *
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     *
     * Scope used for the event history database work
     *
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     *
     * Class handling the DB for storing logged events
     *
     */
    private var dataAnalyticsHistoryManager: DataAnalyticsHistoryManager? = null

    /**
     *
     * Whether events are logged at debug level instead of verbose level
     *
     */
    private var enableDebugLogs = false

    /**
     *
     * Handles the data analytics initialization
     *
     */
    fun initialize(context: Context, dataCollectionAllowed: Boolean) {
        // Delegates with debug logs off.
        initialize(context, dataCollectionAllowed, false)
    }

    /**
     * Initializes the data analytics with additional debug logging option
     *
     * @param context The application context
     * @param dataCollectionAllowed Whether data collection is allowed
     * @param enableDebugLogs Whether to enable debug level logging
     */
    fun initialize(context: Context, dataCollectionAllowed: Boolean, enableDebugLogs: Boolean = false) {
        // This is set before the Firebase check, so the debug log level applies even if
        // initialization stops early.
        this.enableDebugLogs = enableDebugLogs

        // Setup Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        // Returning here skips enable and the history database, so events are still written to
        // AxisLog but are neither stored nor sent.
        if (firebaseAnalytics == null) {
            AxisLog.e("Failed to initialize FirebaseAnalyticsClient")
            return
        }

        // Init Analytics Client
        FirebaseApp.initializeApp(context)

        // enables or disables analytics
        enable(dataCollectionAllowed)

        // Store events
        val database = LoggedEventDatabase.getDatabase(context)
        // The history manager is created last. Events logged before this point are not stored
        // unless their coroutine runs after it is set.
        dataAnalyticsHistoryManager = DataAnalyticsHistoryManager(database.loggedEventDao())
    }

    /**
     * Function used to enable/disable the analytics
     */
    fun enable(dataCollectionAllowed: Boolean) {
        // Remember status
        isAnalyticsEnabled = dataCollectionAllowed

        // Check initialization
        if (firebaseAnalytics == null) {
            // The enabled flag is already stored at this point. Crash logging and the AxisLog
            // wording therefore follow it even though Firebase and Crashlytics collection are left
            // unchanged.
            AxisLog.e("Tried to enable or disable Firebase without initialization")
            return
        }

        // enables or disables analytics
        firebaseAnalytics?.setAnalyticsCollectionEnabled(dataCollectionAllowed)

        // FirebaseCrashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(dataCollectionAllowed)
    }

    //
    // Logging User Properties
    //
    /**
     * Sets a user property
     */
    fun setUserProperty(property: String, value: String) {
        // The property and value are written to AxisLog even when Firebase is not initialized.
        AxisLog.v("Analytics setting property: $property value: $value")

        // Check initialization
        if (firebaseAnalytics == null) {
            AxisLog.e("Tried to set Firebase userProperty without initialization")
            return
        }

        // Send value
        firebaseAnalytics?.setUserProperty(property, value)
    }

    //
    // Logging Firebase Events
    //
    /**
     * Logs an [event] that takes in a parameter that is a string [parameter] with [value]
     */
    fun logEvent(
        category: Category,
        event: Event,
        parameter: Param,
        value: String,
        eventType: EventType,
        status: Status? = null
    ) = Bundle().apply { putString(parameter, value) }
        .let { logEvent(category, event, it, eventType, status) }

    /**
     * Logs an [event] that takes in a parameter that is a integer [parameter] with [value]
     */
    fun logEvent(
        category: Category,
        event: Event,
        parameter: Param,
        value: Int,
        eventType: EventType,
        status: Status? = null,
    ) = Bundle().apply { putInt(parameter, value) }
        .let { logEvent(category, event, it, eventType, status) }

    /**
     * Logs an [event] that takes in a autoProperty parameter that is a integer [parameter] with [value]
     */
    fun logEvent(
        category: Category,
        event: Event,
        value: Int,
        eventType: EventType,
        status: Status? = null,
    ) = Bundle().apply { putInt(FirebaseAnalytics.Param.VALUE, value) }
        .let { logEvent(category, event, it, eventType, status) }

    /**
     * Logs an [event] that takes in no parameters
     */
    fun logEvent(
        category: Category,
        event: Event,
        eventType: EventType,
        status: Status? = null,
    ) = logEvent(category, event, Bundle(), eventType, status)

    /**
     * This function logs an event to Firebase Analytics and also stores it in the database.
     * @param category The category of the event
     * @param event The event
     * @param params The parameters associated with the event
     * @param eventType The type of the event
     * @param status The status of the event
     */
    fun logEvent(
        category: Category,
        event: Event,
        params: Bundle?,
        eventType: EventType,
        status: Status? = null,
    ) = logEventWithCustomEventBuilder(category, event, params, eventType, status) {
        // Any IllegalArgumentException thrown while building the name is caught by
        // logEventWithCustomEventBuilder, and the event is dropped.
        EventBuilder.getEvent(category, event)
    }

    /**
     * This function logs an event with a custom event builder.
     * @param category The category of the event.
     * @param event The event.
     * @param params The bundle of params to be sent with the event.
     * @param eventType The type of the event.
     * @param status The status of the event.
     * @param eventBuilder The event builder.
     */
    fun logEventWithCustomEventBuilder(
        category: Category,
        event: Event,
        params: Bundle?,
        eventType: EventType,
        status: Status?,
        eventBuilder: () -> String
    ) {
        // Add eventType to params
        params?.putString(EVENT_TYPE, eventType.eventType)

        // Add status to params
        params?.addStatus(status)

        // Create event name and stop if invalid
        val eventString: String
        // An invalid name stops the event before it reaches the history database or Firebase. The
        // caller's bundle has already received event_type and the status params by this point.
        // Only IllegalArgumentException is caught; any other exception from the builder reaches
        // the caller.
        try {
            eventString = eventBuilder()
        } catch (e: IllegalArgumentException) {
            // Nothing is sent or stored for this event after a validation failure.
            AxisLog.e("Validation failed: ${e.message}")
            return
        }

        // Shorten params that are too long
        params.trim()

        // Data Analytics Log message
        params.logToAxisLog(eventString)

        // Log Event To Event History DB
        eventString.logToEventDatabase()

        // Check initialization
        if (firebaseAnalytics == null) {
            AxisLog.e("Tried to log Firebase event without initialization")
            return
        }

        // Log the event
        firebaseAnalytics?.logEvent(eventString, params)
    }

    /**
     *
     * Logs an error to the crashalytics logger - Non fatal error will have its own issue in crashalytics
     *
     */
    fun logNonFatalError(throwable: Throwable) {
        // The flag lives in the companion object, so it is shared by the singleton and any
        // instance passed to setInstance.
        if (isAnalyticsEnabled) FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    /**
     *
     * Logs a crashalytics crash log - message is saved into the crashalytics logs and added onto the
     * next crashalytic crash that occurs.
     *
     */
    fun logCrashLogMessage(message: String) {
        if (isAnalyticsEnabled) FirebaseCrashlytics.getInstance().log(message)
    }

    //
    // Setting current screen
    //

    /**
     *
     * Logs the screen that the user is viewing.
     *
     *
     */
    @Deprecated("No need to input an Activity reference", ReplaceWith("setCurrentScreen(screenName, activity::class.java.simpleName)"))
    fun setCurrentScreen(activity: Activity, screenName: String) =
        setCurrentScreen(screenName, activity::class.java.simpleName)

    /**
     *
     * Logs the screen that the user is viewing.
     *
     *
     */
    @Deprecated("screenClassOverride is unused in the new API", ReplaceWith("setCurrentScreen(screenName, activity::class.java.simpleName)"))
    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) =
        setCurrentScreen(screenName, activity::class.java.simpleName)

    /**
     *
     * Logs the screen that the user is viewing.
     */
    fun setCurrentScreen(screenName: String?, activityName: String? = null) {
        // Report screen view
        val params = Bundle()

        // Set
        screenName?.let { params.putString(FirebaseAnalytics.Param.SCREEN_NAME, it) }
        // When both names are null, a screen_view event with an empty bundle is still sent.
        activityName?.let { params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, it) }
        // Check initialization
        if (firebaseAnalytics == null) {
            AxisLog.e("Tried to log Firebase current screen event without initialization")
            return
        }

        // Forward event
        firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }

    /**
     *
     * Returns a logged event from the database
     *
     */
    fun getLoggedEvent(event: String): LoggedEvent? = dataAnalyticsHistoryManager?.getLoggedEvent(event)

    /**
     *
     * Returns a logged event from the database
     *
     */
    fun getLoggedEvent(category: Category, event: Event): LoggedEvent? {
        // This uses the same name builder as logEvent, so lookups match the names stored in the
        // history database.
        return dataAnalyticsHistoryManager?.getLoggedEvent(EventBuilder.getEvent(category, event))
    }

    /**
     * Retrieves all logged events from the history database.
     *
     * This method fetches all events that have been logged and stored in the
     * history database. It interacts with the DataAnalyticsHistoryManager
     * to access the data.
     *
     * @return A List of LoggedEvent objects, or null if the DataAnalyticsHistoryManager is not available.
     */
    fun getAllLoggedEvents(): List<LoggedEvent>? = dataAnalyticsHistoryManager?.getAllLoggedEvents()

    /**
     * Function to force crash the app to test firebase integration
     */
    fun forceCrash() {
        // When analytics is disabled this does nothing, so a disabled build never crashes from
        // this call.
        if (isAnalyticsEnabled) throw TestAnalyticsException()
    }

    /**
     *
     * Shorten string parameters that are over 100 characters to their first 100 characters
     *
     */
    private fun Bundle?.trim() = this?.let { bundle ->
        bundle.keySet()
            .mapNotNull { key -> (bundle[key] as? String)?.let { Pair(key, it) } }
            .toMap()
            .filter { it.value.length > MESSAGE_MAXIMUM_CHARACTERS }
            .forEach {
                // The warning includes the full, untrimmed key and value.
                AxisLog.w("Param $it is too long." +
                        " Only the first $MESSAGE_MAXIMUM_CHARACTERS characters will be logged.")
                // A 150-character value keeps characters 0 to 99. Only String values are
                // shortened; other types are left as they are. The entries are copied into a map
                // first, so rewriting bundle keys here does not disturb the keySet being iterated.
                it.key.let { param -> bundle.putString(param, it.value.substring(0, MESSAGE_MAXIMUM_CHARACTERS)) }
            }
    }

    private fun Bundle?.logToAxisLog(eventString: String) {
        // Log additional info about default analytics logging
        val eventMessage = if (isAnalyticsEnabled) "analytics"
        else "console"
        // "analytics" reflects only the enabled flag, not whether Firebase was initialized. A null
        // bundle prints as "null".
        val message = "Logging event $eventString to $eventMessage with parameters $this"

        // Debug level is used only when requested at initialization; otherwise events are logged
        // at verbose level.
        if(enableDebugLogs) {
            AxisLog.d(message)
        }
        else {
            AxisLog.v(message)
        }
    }


    /**
     *
     * Store the event to the database
     */
    private fun String.logToEventDatabase() {
        // The insert runs later on the IO dispatcher, so callers never wait for the database. The
        // null check on the history manager happens when the coroutine runs, not when the event is
        // logged. Only the event name is stored, never its params, and it is stored whether or not
        // analytics collection is enabled.
        scope.launch { dataAnalyticsHistoryManager?.insertOrUpdate(this@logToEventDatabase) }
    }

    /**
     *
     * Add status parameters to bundle
     *
     */
    private fun Bundle.addStatus(status: Status?) = apply {
        // putAll replaces existing keys, so a status param named event_type overwrites the event
        // type added before it. When params is null, the status is dropped as well.
        status?.params?.let {
            putAll(it)
        }
    }

    /**
     * The companion state is shared by every instance of this class, including a mocked one.
     */
    companion object {
        /**
         * Key for event parameter
         */
        private const val EVENT_TYPE = "event_type"

        /**
         * Is data analytics enabled or not?
         */
        private var isAnalyticsEnabled = false

        /**
         * The number of characters allowed in a message
         */
        private const val MESSAGE_MAXIMUM_CHARACTERS = 100

        /**
         * For testing purposes
         */
        private var mockedDataAnalyticsManager: DataAnalyticsManager? = null

        /**
         * Checks if analytics are enabled.
         *
         * @return `true` if analytics are enabled, `false` otherwise.
         */
        @JvmStatic
        fun isAnalyticsEnabled(): Boolean {
            // This is only ever changed by enable.
            return isAnalyticsEnabled
        }

        /**
         * Lazily initializes and returns the single instance of DataAnalyticsManager.
         * This ensures that only one instance of DataAnalyticsManager is created.
         */
        private val dataAnalyticsManager by lazy { DataAnalyticsManager() }

        /**
         * Retrieves the instance of DataAnalyticsManager.
         * Returns the mocked instance if set, otherwise returns the singleton instance.
         *
         * @return The instance of DataAnalyticsManager.
         */
        @JvmStatic
        fun getInstance() = mockedDataAnalyticsManager ?: dataAnalyticsManager

        /**
         * Sets the instance of DataAnalyticsManager.
         * This is primarily for testing purposes, allowing a mocked instance to be injected.
         *
         * @param instance The instance of DataAnalyticsManager to set.
         */
        @JvmStatic
        fun setInstance(instance: DataAnalyticsManager) {
            // The parameter is non-null and this is the only assignment, so once an instance is
            // set, getInstance never returns the lazy singleton again.
            mockedDataAnalyticsManager = instance
        }
    }
}
