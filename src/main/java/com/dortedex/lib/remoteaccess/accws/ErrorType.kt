/*
 * Categories of failure carried in AccWsErrorData.
 */
package com.dortedex.lib.remoteaccess.accws

enum class ErrorType {
    HTTP_ERROR,
    PARSING_ERROR,
    UNKNOWN_HOST,
    UNKNOWN
}
