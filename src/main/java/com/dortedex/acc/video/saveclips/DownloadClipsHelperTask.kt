package com.dortedex.acc.video.saveclips

import bolts.CancellationTokenSource
import com.dortedex.acc.connectionconfiguration.HttpsUrlHelper
import com.dortedex.acc.data.Camera
import com.dortedex.acc.timeline.TimeboxUpdater
import com.dortedex.acc.video.VideoUrlHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.streaming.StreamingMethod
import com.dortedex.lib.streaming.saveclip.DownloadClipsTask
import com.dortedex.lib.streaming.saveclip.ExportEvent
import com.dortedex.lib.timeline.EventDb
import com.dortedex.lib.vapix3.timebox.TimeboxClient
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.math.min

/**
 * Gets rtsp url(s) along with needed additional headers. Helps with cancellation of video download.
 */
class DownloadClipsHelperTask : CoroutineScope {
    private val mainJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = mainJob + Dispatchers.IO

    private var downloadClipsTask: DownloadClipsTask? = null

    /**
     * @param mediaDir The path to the file directory where downloaded video files are
     *                 supposed to be saved.
     */
    fun download(
        events: List<EventDb>,
        camera: Camera,
        password: String,
        downloadStartMillis: Long,
        downloadEndMillis: Long,
        downloadListener: DownloadClipsTask.DownloadClipsListener,
        mediaDir: String
    ) {
        // An exception thrown in the coroutine is logged and reported as a failed download, so the
        // listener is not left waiting.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            AxisLog.e("Error occurred due to: $throwable")
            launch(Dispatchers.Main) {
                downloadListener.onError(0, events.size)
            }
        }

        launch(exceptionHandler) {
            val videoUrlHelper = VideoUrlHelper(camera, password)

            val exportEvents = ArrayList<ExportEvent?>()

            var runningOffset = 0L

            // One token is shared by every update in this download. Once it is cancelled, every
            // later truncated event fails its update and gets a null entry.
            val cancellationTokenSource = CancellationTokenSource()

            for (event in events) {
                // Events with a truncated start time are updated before their times are used
                if(event.isStartTimeTruncated) {
                    val isUpdated = updateEvent(camera, password, event, cancellationTokenSource)
                    if (!isUpdated) {
                        AxisLog.e("Failed to update event, adding null to list of clips to trigger DL failure later")
                        // The null keeps a slot for this event in the list, and runningOffset is
                        // not advanced for it.
                        exportEvents.add(null)
                        continue
                    }
                }

                // Determines it start offset for file to be downloaded. In case truncated start
                // time that is original start is before download start time, it set start offset to
                // fullfill that
                val startOffsetMillis = getOffsetMillis(event, downloadStartMillis, runningOffset)

                // Determines the duration of the particular event to be downloaded. It capps
                // end time to download end time in case it goes beyond
                val durationMillis = getLengthMillis(event, downloadStartMillis, downloadEndMillis, startOffsetMillis)

                // Nothing of this event is left to download: it ends within the span already
                // exported, or it and later events go beyond the requested end time
                if(durationMillis <= 0) {
                    // An event that ends within the already exported span is skipped.
                    if (event.endTimeMillis <= downloadStartMillis + runningOffset) {
                        continue
                    }
                    // This assumes events are in ascending time order. The remaining events are
                    // neither updated nor exported.
                    break
                }

                val eventRtspUri = videoUrlHelper.getRtspRecordingUrl(event.id).toString()
                val useHttpsConnection = HttpsUrlHelper.shouldUseHttps(eventRtspUri, camera.serialNumber)
                val export = ExportEvent(
                    camera.identifier,
                    eventRtspUri,
                    if(useHttpsConnection) StreamingMethod.RTSP_OVER_HTTPS else StreamingMethod.RTSP_OVER_HTTP,
                    videoUrlHelper.getAdditionalHeaders(eventRtspUri),
                    event.originalStartTimeMillis,
                    event.endTimeMillis,
                    startOffsetMillis, /* Offset from video start to consider sub clip */
                    durationMillis
                )
                exportEvents.add(export)
                // Offsets are relative to downloadStartMillis, so the next clip starts where this
                // event ended and overlapping recording is not exported twice.
                runningOffset = event.endTimeMillis - downloadStartMillis
            }

            downloadClipsTask = DownloadClipsTask()
            // downloadClip is started on the main thread, while URL building and event updates run
            // on IO.
            withContext(Dispatchers.Main) {
                downloadClipsTask?.downloadClip(
                    downloadListener,
                    mediaDir,
                    camera.streamAuthenticationMethod,
                    exportEvents
                )
            }
        }
    }

    fun cancelDownload() {
        AxisLog.d("Cancel video download.")
        // This cancels mainJob for good, so later download() calls on this instance launch
        // coroutines that are already cancelled.
        cancel()
        // This is null if cancellation happens before the event loop finishes. In that case only
        // the coroutine cancel applies.
        downloadClipsTask?.cancelDownload()
    }

    fun abort() {
        downloadClipsTask?.abort()
    }

    /**
     * Updates the given event and returns whether the update succeeded.
     */
    private fun updateEvent(camera: Camera, password: String, event: EventDb, cancellationTokenSource: CancellationTokenSource): Boolean {
        var updateEventResult = false

        val updateThread = object: Thread() {
            @Volatile
            private var done = false

            private val doneListener = object : TimeboxUpdater.UpdateEventListener {
                override fun onEventUpdateDone() {
                    updateEventResult = true
                    done = true
                }

                override fun onEventUpdateError() {
                    done = true
                    updateEventResult = false
                }
            }

            override fun run() {
                val ct = cancellationTokenSource.token
                val updateEventTask = TimeboxUpdater(doneListener, TimeboxClient(), camera.toVapixDevice(password), ct)
                updateEventTask.execute(event)
                // Polls every 20 ms until a listener callback sets done or the token is cancelled.
                // An interrupt cancels the token so the loop ends.
                while (!done && !ct.isCancellationRequested) {
                    try {
                        sleep(20)
                    } catch (e: InterruptedException) {
                        AxisLog.d("interrupted")
                        cancellationTokenSource.cancel()
                    }
                }
            }
        }

        with(updateThread) {
            run()
            try {
                join()
            } catch (e: InterruptedException) {
                AxisLog.d("interrupted")
                cancellationTokenSource.cancel()
            }
        }

        return updateEventResult
    }

    private fun getOffsetMillis(event: EventDb, downloadStartMillis: Long, downloadOffset: Long): Long {
        // For example, downloadStart 1000, running offset 500 (previous event ended at 1500) and
        // event start 1400 give an offset of 100, which skips the overlapping 100 ms.
        return if (event.originalStartTimeMillis < downloadStartMillis + downloadOffset) {
            downloadStartMillis + downloadOffset - event.originalStartTimeMillis
        } else {
            0
        }
    }

    private fun getLengthMillis(event: EventDb, downloadStartMillis: Long, downloadEndMillis: Long, offset: Long): Long {
        val endTimeMillis = min(event.endTimeMillis, downloadEndMillis)
        // For example, event start 800 with offset 200 gives start 1000. End min(2000, downloadEnd
        // 1800) = 1800, so the length is 800 ms.
        val startMillis = (event.originalStartTimeMillis + offset).coerceAtLeast(downloadStartMillis)

        return endTimeMillis - startMillis
    }
}
