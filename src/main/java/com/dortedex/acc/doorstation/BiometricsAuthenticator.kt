/*
 * Gates actions behind a biometric prompt shown over a fragment. isBiometricAuthPossible returns
 * true only for a listed manufacturer whose BiometricManager reports BIOMETRIC_SUCCESS.
 * showBiometricAuthenticationDialog builds a prompt with a cancel button and calls the given
 * BiometricProtectedAction: execute on success, failed on an authentication error. Prompt
 * callbacks are delivered on the main thread through MainExecutor.
 */
package com.dortedex.acc.doorstation

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import com.dortedex.lib.log.AxisLog
import java.util.Locale
import java.util.concurrent.Executor

open class BiometricsAuthenticator(private val fragment: Fragment, private val context: Context) {

    companion object {
        // Manufacturers for which biometric authentication is offered
        private val supportedManufacturers = listOf("samsung", "google")
    }

    fun isBiometricAuthPossible(): Boolean {
        // Locale.US keeps the lowercasing independent of the device locale, so "Samsung" matches
        // "samsung" even under Turkish rules.
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.US)
        if (!supportedManufacturers.contains(manufacturer)) {
            AxisLog.d("Biometrics not supported by device, proceeding without authentication.")
            return false
        }

        val biometricManager = BiometricManager.from(context)
        // Any status not listed here, including other error codes, falls through to the final
        // false without logging.
        when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS -> return true
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> AxisLog.d("Biometric HW unavailable.")
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> AxisLog.d("The user has not registered biometric credentials")
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> AxisLog.d("No biometric hardware on this device.")
        }
        return false
    }

    fun showBiometricAuthenticationDialog(title: String, action: BiometricProtectedAction) {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setNegativeButtonText(context.getText(android.R.string.cancel))
            .build()

        // onAuthenticationFailed is not overridden, so a rejected attempt does not call failed.
        // Only a terminal error does, including a tap on the cancel button.
        val biometricPrompt = BiometricPrompt(fragment, MainExecutor(), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                action.execute()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                action.failed()
                AxisLog.w("Biometric authentication failed with code: $errorCode msg: $errString")
            }
        })
        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * Runs prompt callbacks on the main thread by posting them to a main-looper Handler, so
     * execute and failed can update UI.
     */
    inner class MainExecutor : Executor {

        private val handler = Handler(Looper.getMainLooper())

        override fun execute(runnable: Runnable) {
            handler.post(runnable)
        }
    }
}
