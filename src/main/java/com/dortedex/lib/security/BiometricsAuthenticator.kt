/*
 * Decides whether biometric login can be offered and then runs a prompt around a caller's action.
 * isBiometricAuthPossible first rejects any device whose manufacturer is not listed, then asks
 * BiometricManager whether weak-class biometrics can authenticate right now.
 * showBiometricAuthenticationDialog builds a prompt whose callbacks run on the main thread through
 * MainExecutor. Successful authentication calls the action's execute, and a terminal error calls
 * its failed.
 */
package com.dortedex.lib.security

import android.content.Context
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.dortedex.lib.log.AxisLog
import java.util.Locale

object BiometricsAuthenticator {

    // List of manufacturers which we currently support biometrics for
    private val supportedManufacturers = listOf("samsung", "google", "oneplus")

    /**
     * Checks if biometric authentication is possible for the current context
     *
     */
    @JvmStatic
    fun isBiometricAuthPossible(context: Context): Boolean {
        // The manufacturer is lowercased with Locale.ROOT, so "Samsung" matches "samsung" whatever
        // the device locale. Any unlisted manufacturer returns false without querying
        // BiometricManager.
        if (!supportedManufacturers.contains(Build.MANUFACTURER.lowercase(Locale.ROOT))) {
            AxisLog.d("Biometrics not supported by device, proceeding without authentication.")
            return false
        }

        var result = false
        val biometricManager = BiometricManager.from(context)
        // Status codes not handled below are not logged and leave result false.
        when (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            BiometricManager.BIOMETRIC_SUCCESS -> result = true
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> AxisLog.d("Biometric HW unavailable.")
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> AxisLog.d("The user has not registered biometric credentials")
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> AxisLog.d("No biometric hardware on this device.")
        }

        return result
    }

    /**
     * The caller supplies this pair. execute runs after a successful scan, and failed runs after
     * an error such as the user pressing cancel.
     */
    interface BiometricProtectedAction {
        fun execute()
        fun failed()
    }

    @JvmStatic
    fun showBiometricAuthenticationDialog(
        title: String,
        action: BiometricProtectedAction,
        fragmentActivity: FragmentActivity
    ) {
        // PromptInfo needs negative button text when device credentials are not allowed, so the
        // platform's cancel label fills that slot.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setNegativeButtonText(fragmentActivity.getText(android.R.string.cancel))
            .build()

        val biometricPrompt = BiometricPrompt(
            fragmentActivity,
            MainExecutor(),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    action.execute()
                }

                // onAuthenticationFailed, which reports a single unrecognised attempt, is not
                // overridden. The prompt stays open on such attempts, and only terminal errors
                // reach action.failed.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    action.failed()
                    AxisLog.w("Biometric authentication failed with code: $errorCode msg: $errString")
                }
            }
        )
        biometricPrompt.authenticate(promptInfo)
    }
}
