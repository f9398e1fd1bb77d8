package com.dortedex.lib.timeline

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.timeline.listeners.TimeboxCancelListener
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FetchTimeboxTask : CoroutineScope {

    /**
     * Each access builds a new SupervisorJob on Dispatchers.IO, so every launched fetch gets its
     * own parent job and a failure in one does not cancel another.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    /**
     * Setups the fetching of a Timebox. If the Timebox is in the state INIT
     * it's checked against the databases and initiates the creation or
     * fetching of events.
     *
     * @param fetchTimeboxFromServer The task to use to fetch a Timebox from the server
     * @param timebox The Timebox.
     * @param useCache A boolean that tell if to use a cached partial version of a timebox or not
     */
    fun fetchTimebox(fetchTimeboxFromServer: FetchTimeboxFromServer,
                     timebox: Timebox,
                     useCache: Boolean) {
        // On failure, log the error and drop the cancel listeners so the timebox no longer calls
        // back into this dead coroutine.
        this.launch(CoroutineExceptionHandler { _, exception ->
            AxisLog.e("Error occurred due to: $exception")
            timebox.removeTimeboxCancelListeners()
        }) {
            timebox.addTimeboxCancelListener(object : TimeboxCancelListener {
                override fun onTimeboxCancel() {
                    AxisLog.v("cancel, timebox.start=${timebox.start}timebox.end=${timebox.end}")
                    // Resolves to the launch block's own scope, the innermost CoroutineScope
                    // receiver, so only this fetch is cancelled.
                    cancel()
                }
            })

            // Only INIT timeboxes consult the database; any other status goes straight to building
            // UI events from the events it already holds.
            if (TimeboxStatus.INIT == timebox.status) {
                val timeboxDb = TimeboxDb.get(timebox,
                        fetchTimeboxFromServer.serialNumber,
                        fetchTimeboxFromServer.videoSource)
                // A complete stored timebox is always used; a partial one only when useCache is
                // true.
                if (timeboxDb != null && (!timeboxDb.isPartial || useCache)) {
                    AxisLog.v("Found in databases: $timeboxDb")
                    timebox.events = EventDb.getAll(timeboxDb)
                } else {
                    timebox.loading()
                    timeboxDb?.delete()
                    // Listeners are removed before the server task takes over, and the return
                    // skips createUiEvents() and done() here.
                    timebox.removeTimeboxCancelListeners()
                    fetchTimeboxFromServer.execute(timebox)
                    return@launch
                }
            }

            timebox.createUiEvents()
            timebox.done()
            timebox.removeTimeboxCancelListeners()
        }
    }

}
