/*
 * Callback that receives the AccWs error data when fetching TURN credentials fails.
 */
package com.dortedex.lib.remoteaccess.accws.interfaces

import com.dortedex.lib.remoteaccess.accws.AccWsErrorData

interface TurnCredentialsErrorListener {
    fun onGetCredentialsFailed(accwsErrorData: AccWsErrorData)
}
