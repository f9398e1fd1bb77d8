/*
 * Supplies OkHttp client builders for the AccWs API by delegating to the shared builder factory,
 * with a default request timeout of 45,000 milliseconds.
 */
package com.dortedex.lib.remoteaccess.accws.apifactory

import com.dortedex.lib.http.retrofit.OkHttpClientBuilderFactory
import okhttp3.OkHttpClient

internal object AccWsOkHttpClientBuilderFactory {

    private const val REQUEST_TIMEOUT_MILLIS = 45_000L

    fun createClientBuilder(requestTimeout: Long = REQUEST_TIMEOUT_MILLIS): OkHttpClient.Builder {
        return OkHttpClientBuilderFactory.createBuilder(requestTimeout)
    }
}
