/*
 * Adds an Authorization header, plus any extra headers, to each request before it continues down
 * the OkHttp chain.
 */
package com.dortedex.lib.remoteaccess.accws.apifactory

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class AccWsAuthInterceptor(
    private val authorization: String,
    private val headerData: Map<String, String>? = null
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        // addHeader appends, so a name already present is sent twice rather than replaced.
        requestBuilder.addHeader("Authorization", authorization)
        headerData?.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }

        return chain.proceed(requestBuilder.build())
    }
}
