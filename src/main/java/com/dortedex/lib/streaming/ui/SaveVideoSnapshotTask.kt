/*
 * Captures a still frame, either from a bitmap passed in or read from a TextureView, and writes it
 * to the media store through MediaHelper. Each constructor fixes the snapshot size. saveSnapshot
 * grabs the frame on the calling thread, saves it in an IO coroutine, recycles the bitmap, and
 * then reports the result to the optional listener on the main thread.
 */
package com.dortedex.lib.streaming.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.TextureView
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.MediaHelper
import kotlin.math.abs
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SaveVideoSnapshotTask {

    /**
     * The SupervisorJob keeps one failed save from cancelling the scope, so later saves on the
     * same task can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var context: Context
    private var textureView: TextureView? = null
    private var bitmap: Bitmap? = null
    private var mediaHelper: MediaHelper
    private var fileName: String

    private var mediaWidth = 0
    private var mediaHeight = 0

    private var listener: SaveVideoSnapshotTaskListener? = null

    constructor(context: Context, mediaHelper: MediaHelper, fileName: String, bitmap: Bitmap, listener: SaveVideoSnapshotTaskListener?) {
        this.context = context
        this.mediaHelper = mediaHelper
        this.fileName = fileName
        this.bitmap = bitmap
        // The bitmap passed in is saved at its own size, with no scaling.
        this.mediaWidth = bitmap.width
        this.mediaHeight = bitmap.height
        this.listener = listener
    }

    constructor(context: Context, mediaHelper: MediaHelper, fileName: String,
                textureView: TextureView, scaleAndTranslationHandler: ScaleAndTranslationHandler,
                listener: SaveVideoSnapshotTaskListener?) {
        this.context = context
        this.mediaHelper = mediaHelper
        this.fileName = fileName
        this.textureView = textureView
        this.listener = listener

        // The snapshot size is either the TextureView's current bitmap size or the handler's media
        // size.
        val textureBitmap = textureView.bitmap
        val svBitmapArea = textureBitmap.width * textureBitmap.height
        val svBitmapAspectRatio = textureBitmap.width.toDouble() / textureBitmap.height.toDouble()
        val rvBitmapArea = scaleAndTranslationHandler.mediaHeight * scaleAndTranslationHandler.mediaWidth
        val rvBitmapAspectRatio = scaleAndTranslationHandler.mediaWidth.toDouble() / scaleAndTranslationHandler.mediaHeight.toDouble()
        // The media size is used only when both aspect ratios agree within 0.01 and the media is
        // larger: a 960x540 view showing 1920x1080 media saves at 1920x1080, while 1280x1024 media
        // keeps 960x540.
        val areFormatsTheSame = abs(svBitmapAspectRatio - rvBitmapAspectRatio) < 0.01f
        if (areFormatsTheSame && rvBitmapArea > svBitmapArea) {
            mediaWidth = scaleAndTranslationHandler.mediaWidth
            mediaHeight = scaleAndTranslationHandler.mediaHeight
        } else {
            mediaWidth = textureView.bitmap.width
            mediaHeight = textureView.bitmap.height
        }
    }

    fun saveSnapshot() {
        var snapshot: Bitmap?
        try {
            // getBitmap renders at mediaWidth x mediaHeight, so large sizes can throw
            // OutOfMemoryError, which is caught below.
            snapshot = bitmap ?: textureView?.getBitmap(mediaWidth, mediaHeight)
            // With no frame, the method returns without calling the listener.
            if (snapshot == null) return
        } catch (e: OutOfMemoryError) {
            AxisLog.e("OutOfMemoryError")
            return
        }
        val errorHandler = CoroutineExceptionHandler { _, exception ->
            AxisLog.e("Error occurred due to: $exception")
        }
        // An exception inside the coroutine is only logged, and the listener is not told.
        scope.launch(errorHandler) {
            AxisLog.d("Trying to save a video snapshot")
            var file: Uri?
            file = mediaHelper.saveImageToMediaStore(
                snapshot,
                context,
                fileName,
            )
            if (file != null) {
                AxisLog.d("Successfully saved snapshot to file")
            } else {
                AxisLog.e("Failed to save snapshot to file")
            }

            // This recycles the caller's own bitmap too when the first constructor was used, so it
            // must not be drawn afterwards.
            snapshot.apply {
                snapshot?.recycle()
                snapshot = null
                System.gc()
            }

            // Switch to the main thread only for notifying the listener
            withContext(Dispatchers.Main) {
                if (file != null) {
                    listener?.onSaveSnapshotSuccess(uri = file!!)
                } else {
                    listener?.onSaveSnapshotError()
                }
            }
        }
    }

    interface SaveVideoSnapshotTaskListener {
        fun onSaveSnapshotSuccess(uri: Uri)
        fun onSaveSnapshotError()
    }
}
