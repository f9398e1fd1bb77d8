/*
 * Downloads a list of recorded clips over RTSP into MP4 files, one clip at a time, on an IO
 * coroutine scope, and reports progress, each finished file, errors and success to a listener on
 * the main thread. One coroutine creates a NativeRtspClient, registers the progress listener and
 * starts a watchdog whose runnable cancels that client. Every progress callback resets the
 * watchdog and reports overall progress weighted by clip length. abort, cancelDownload and onError
 * all cancel the shared scope, and coroutines launched on it afterwards do not run.
 */
package com.dortedex.lib.streaming.saveclip

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.MediaHelper
import com.dortedex.lib.streaming.authentication.StreamAuthenticationHelper
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod
import com.dortedex.lib.util.TimeoutTask
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient
import com.dortedex.mobileapps.rtspclient.lib.ProgressChangedListener
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadClipsTask {

    companion object {
        private const val VIDEO_EXTENSION = ".mp4"
        private const val DOWNLOAD_TIMEOUT_MILLIS = 30000
    }

    /**
     * Set by abort and checked after each export, so even a non-negative result is then handled as
     * an error.
     */
    private var abort = false
    private var fail = false
    internal var rtspClient: NativeRtspClient? = null
    private var downloadClipListener: DownloadClipsListener? = null
    internal val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Incremented before each clip is examined, so it counts clips started, including skipped
     * short ones.
     */
    internal var eventIndex: Int = 0
    internal var eventCount: Int = 0
    /**
     * Sum of all non-null clip lengths; the denominator for overall progress.
     */
    internal var progressTotalLengthMillis: Long = 0
    internal var progressCompletedLengthMillis: Long = 0
    internal var currentEventLengthMillis: Long = 0
    internal val downloadTimeoutTask =
        TimeoutTask("DownloadTimeoutTask", Runnable { rtspClient?.cancel() }, DOWNLOAD_TIMEOUT_MILLIS)
    val progressChangeListener: ProgressChangedListener = object : ProgressChangedListener {
        override fun onProgressChanged(progress: Double) {
            // Example: total 60000 ms, completed 20000 ms, progress 0.5 of a 40000 ms clip gives
            // (20000 + 20000) / 60000 ≈ 0.667.
            val totalProgress =
                (progressCompletedLengthMillis + (progress * currentEventLengthMillis)) / progressTotalLengthMillis
            downloadTimeoutTask.reset()
            scope.launch {
                reportProgressUi(eventIndex, eventCount, totalProgress)
            }
            // Once the scope is cancelled the launch above never runs, so the native export is
            // cancelled here instead of running on unobserved.
            if (!scope.isActive) {
                rtspClient?.cancel()
            }
        }
    }

    fun downloadClip(
        downloadClipsListener: DownloadClipsListener,
        mediaDir: String,
        streamAuthenticationMethod: StreamAuthenticationMethod,
        vararg params: List<ExportEvent?>
    ) {

        downloadClipListener = downloadClipsListener
        // Only the first vararg list is used; a missing, null or empty list reports an error at
        // index 0 and starts no download.
        val exportEventsNullTolerant = params.getOrNull(0)
        if (exportEventsNullTolerant.isNullOrEmpty()) {
            AxisLog.d("Eventlist is empty, abandoning...")
            scope.launch {
                onError(0, eventCount)
            }
            return
        }
        eventIndex = 0
        progressCompletedLengthMillis = 0
        eventCount = exportEventsNullTolerant.size

        // Reports the last started clip, clamped to 0 when the failure happens before any clip
        // starts.
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
            AxisLog.e("Error occurred due to: $exception")
            scope.launch {
                reportErrorUi((eventIndex - 1).coerceAtLeast(0), eventCount)
            }
        }
        scope.launch(coroutineExceptionHandler) {
            val client = NativeRtspClient()
            rtspClient = client
            downloadClipListener = downloadClipsListener
            progressTotalLengthMillis = getTotalLength(exportEvents = exportEventsNullTolerant)
            reportProgressUi(eventIndex, eventCount, 0.0)
            client.registerProgressListener(progressChangeListener)
            downloadTimeoutTask.start()
            // The label lets return@loop leave the whole iteration, while return@forEachIndexed
            // below skips only the current clip.
            run loop@{
                exportEventsNullTolerant.forEachIndexed { index, recording ->
                    if (!isActive) {
                        // Coroutine is canceled
                        return@loop
                    }
                    eventIndex++
                    if (recording == null) {
                        AxisLog.w("Failure requested for clip #$index, failing now")
                        onError(index, eventCount)
                        return@loop
                    }
                    val recordingOffset = recording.offsetMillis
                    // Offset and length are truncated to whole seconds, e.g. 2500 ms becomes 2.
                    val startSeconds = recordingOffset / 1000
                    currentEventLengthMillis = recording.lengthMillis
                    val stopSeconds = currentEventLengthMillis / 1000
                    // Clips shorter than one second are skipped without a file, an error or a
                    // progress contribution.
                    if (stopSeconds == 0L) {
                        return@forEachIndexed
                    }
                    // Naming of media file
                    val fileName =
                        MediaHelper.getFilenameForRecording(recording.name, recording.startMillis + recording.offsetMillis)
                    val downloadedFilePath = File(mediaDir, fileName + VIDEO_EXTENSION).absolutePath
                    AxisLog.d("exportEvent=$recording")
                    val streamAuthenticationHelper = StreamAuthenticationHelper(
                        recording.streamingMethod,
                        streamAuthenticationMethod
                    )
                    // A negative result is treated as a failure code that getErrorMessageForCode
                    // can describe.
                    val res: Int = client.exportClip(
                        recording.rtspUrl,
                        recording.streamingMethod.toString(),
                        recording.additionalHeaders,
                        downloadedFilePath,
                        startSeconds,
                        stopSeconds,
                        streamAuthenticationHelper.shouldOnlyUseRtspAuthentication()
                        )

                    if (res < 0 || abort) {
                        val message: String = client.getErrorMessageForCode(res)
                        AxisLog.e("Native export clip error: $message")
                        client.closeStream()
                        onError(index, eventCount)
                        return@loop
                    } else {
                        // Added only after success, so progress for the next clip starts from the
                        // completed total.
                        progressCompletedLengthMillis += recording.lengthMillis
                        val downloadedFile = File(downloadedFilePath)
                        reportFileDownloaded(index, eventCount, downloadedFile)
                    }
                }
            }
            // These steps also run after an early exit from the loop; once the scope is cancelled,
            // withContext in reportProgressUi throws CancellationException, so success is reported
            // only when nothing cancelled the scope.
            downloadTimeoutTask.stop()
            client.unregisterProgressListener(progressChangeListener)

            reportProgressUi(eventCount, eventCount, 1.0)
            // Passes clips started, which counts skipped short clips too.
            reportSuccessUi(eventIndex)
        }
    }

    /**
     * Does not touch the client; a running export stops at its next progress callback, which sees
     * the inactive scope, or when the watchdog fires.
     */
    fun abort() {
        abort = true
        scope.cancel()
    }

    /**
     * Cancels the client directly, so the current export stops without waiting for a progress
     * callback.
     */
    fun cancelDownload() {
        scope.cancel()
        rtspClient?.cancel()
    }

    /**
     * Each report switches to the main dispatcher before calling the listener; it does nothing
     * when no listener is set.
     */
    internal suspend fun reportProgressUi(index: Int, recordingCount: Int, progress: Double) {
        withContext(Dispatchers.Main) {
            downloadClipListener?.onProgress(index, recordingCount, progress)
        }
    }

    internal suspend fun reportFileDownloaded(index: Int, recordingCount: Int, file: File) {
        withContext(Dispatchers.Main) {
            downloadClipListener?.onFileDownloaded(index, recordingCount, file)
        }
    }

    internal suspend fun reportSuccessUi(index: Int) {
        withContext(Dispatchers.Main) {
            downloadClipListener?.onSuccess(index)
        }
    }

    internal suspend fun reportErrorUi(clipsDownloaded: Int, eventCount: Int) {
        withContext(Dispatchers.Main) {
            downloadClipListener?.onError(clipsDownloaded, eventCount)
        }
    }

    /**
     * Null events are ignored, but sub-second clips are counted even though they are skipped, so
     * progress may stay below 1.0 until the final report.
     */
    private fun getTotalLength(exportEvents: List<ExportEvent?>): Long {
        return exportEvents
            .filterNotNull()
            .fold(0L) { acc, exportEvents -> return@fold acc + exportEvents.lengthMillis }
    }

    /**
     * Reports before cancelling the scope, because withContext would not run once the scope is
     * cancelled.
     */
    internal suspend fun onError(failedRecordingIndex: Int, recordingCount: Int) {
        fail = true
        reportErrorUi(failedRecordingIndex, recordingCount)
        scope.cancel()
    }

    /**
     * Callbacks invoked on the main thread; indices are zero-based clip positions, and counts are
     * the full list size.
     */
    interface DownloadClipsListener {
        fun onProgress(fileIndex: Int, numberOfFiles: Int, totalProgress: Double)
        fun onFileDownloaded(fileIndex: Int, numberOfFiles: Int, file: File)
        fun onError(completed: Int, totalRecordings: Int)
        fun onSuccess(numberOfFiles: Int)
    }
}
