package com.dortedex.lib.security

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Executor that runs biometric authentication callbacks on the main thread
 *
 */
internal class MainExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(runnable: Runnable) {
        // This always posts, even from the main thread, so callbacks never run inline.
        handler.post(runnable)
    }
}
