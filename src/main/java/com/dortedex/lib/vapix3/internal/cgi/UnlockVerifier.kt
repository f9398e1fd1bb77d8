/*
 * Reads the Axis-Setup response header to decide whether a device must be unlocked first.
 */
package com.dortedex.lib.vapix3.internal.cgi

import java.net.HttpURLConnection

internal object UnlockVerifier {
    enum class UnlockState {
        UNLOCKED, UNLOCK_NEEDED, NOT_SUPPORTED
    }

    fun getUnlockState(connection: HttpURLConnection): UnlockState {
        val header = connection.getHeaderField(SETUP_HEADER_PARAM)
        return when {
            // No header means unlocked; only the value vapix asks for unlocking, and any other
            // value is unsupported.
            header == null -> UnlockState.UNLOCKED
            header == UNLOCK_METHOD_VAPIX -> UnlockState.UNLOCK_NEEDED
            else -> UnlockState.NOT_SUPPORTED
        }
    }

    private const val SETUP_HEADER_PARAM = "Axis-Setup"
    private const val UNLOCK_METHOD_VAPIX = "vapix"
}
