/*
 * A callback pair for the two outcomes of a biometric prompt: success or an authentication error.
 */
package com.dortedex.acc.doorstation

interface BiometricProtectedAction {
    fun execute()
    fun failed();
}
