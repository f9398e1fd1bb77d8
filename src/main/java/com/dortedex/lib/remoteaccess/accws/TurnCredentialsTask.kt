/*
 * Fetches TURN credentials once per execute call. It generates authorization for the full POST URL
 * and builds a Retrofit service whose interceptor carries that authorization and the extra
 * headers. It then runs the request synchronously inside an IO coroutine. Successful responses go
 * to the credentials listener with a stamped body, and failures go to the error listener as
 * AccWsErrorData. A shared cancellation token can abort the in-flight call, and the listener
 * registered on it is removed when the attempt ends.
 */
package com.dortedex.lib.remoteaccess.accws

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.accws.apifactory.AccWsApiServiceFactory
import com.dortedex.lib.remoteaccess.accws.apifactory.AccWsAuthInterceptor
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentialsRequestBody
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsErrorListener
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsListener
import com.dortedex.lib.remoteaccess.async.TaskCancellation

import java.net.UnknownHostException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TurnCredentialsTask(
  private val turnCredentialsListener: TurnCredentialsListener,
  private val errorListener: TurnCredentialsErrorListener,
  private val oauthHelper: OauthHeaderHelper,
  private val host: String,
  private val cancellationToken: TaskCancellation,
  private val headerData: Map<String, String>,
  private val turnCredentialsRequestBody: TurnCredentialsRequestBody,
  private val urlPath: String
) {
  fun execute() {
    // Authorization is generated once, before the request exists, from host plus urlPath and the
    // POST method, and is then handed to the interceptor.
    val auth = oauthHelper.generateAuthorization(
      "$host$urlPath",
      "POST"
    )
    val interceptor = AccWsAuthInterceptor(auth, headerData)
    val turnCredentialsService =
      AccWsApiServiceFactory(host, interceptor).makeAccWsService()
    // A fresh scope is created and no job is kept, so execute returns at once and both listeners
    // are invoked on an IO thread.
    CoroutineScope(Dispatchers.IO).launch {
      val turnCredentials = turnCredentialsService.getTurnCredentials(
        turnCredentialsRequestBody
      )

      // Cancelling the task aborts the pending HTTP call
      val cancellationListener = TaskCancellation.OnCancelListener {
        turnCredentials.cancel()
      }

      try {
        // The listener is registered before the blocking execute so that a cancel during the call
        // aborts it. The aborted call then throws and is reported through the generic catch as
        // UNKNOWN.
        cancellationToken.addListener(cancellationListener)
        val response = turnCredentials.execute()

        if (response.isSuccessful) {
          // The creation time is set before delivery. A successful response without a body passes
          // null to the listener.
          response.body()?.setCreationTime()
          AxisLog.d("Successfully retrieved turn credentials.")
          turnCredentialsListener.onGetCredentialsDone(response.body())
        } else {
          AxisLog.d("Http error: ${response.code()} ${response.message()}")
          // Non-success statuses keep their code, so a 401 response becomes HTTP_ERROR with
          // errorCode 401.
          reportError(AccWsErrorData(response.code(), ErrorType.HTTP_ERROR, host))
        }
      } catch (e: UnknownHostException) {
        AxisLog.d("UnknownHostException ${e.message}")
        // No status code exists here, so errorCode keeps its default of 0.
        reportError(AccWsErrorData(errorType = ErrorType.UNKNOWN_HOST, host = host))
      } catch (e: Exception) {
        AxisLog.d("Unknown error ${e.message}")
        reportError(AccWsErrorData(errorType = ErrorType.UNKNOWN, host = host))
      } finally {
        // Runs on every path, so the token no longer holds a listener for a finished call.
        cancellationToken.removeListener(cancellationListener)
      }
    }
  }

  private fun reportError(accWsErrorData: AccWsErrorData) {
    errorListener.onGetCredentialsFailed(accWsErrorData)
  }
}
