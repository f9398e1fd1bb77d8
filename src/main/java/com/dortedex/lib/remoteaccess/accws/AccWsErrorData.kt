/*
 * Error report holding the failure kind, the host and the HTTP code, which is 0 when there is
 * none.
 */
package com.dortedex.lib.remoteaccess.accws

data class AccWsErrorData(
  val errorCode: Int = 0,
  val errorType: ErrorType,
  val host: String
)
