/*
 * Creates the AccWs Retrofit service: a shared OkHttp builder gets the auth interceptor, and
 * Retrofit binds that client to the host with Gson conversion.
 */
package com.dortedex.lib.remoteaccess.accws.apifactory

import com.dortedex.lib.remoteaccess.accws.AccWsApiRetrofit
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AccWsApiServiceFactory(
    private val accWsHost: String,
    private val accWsAuthInterceptor: AccWsAuthInterceptor,
) {

    fun makeAccWsService(): AccWsApiRetrofit {
        val httpClientBuilder = AccWsOkHttpClientBuilderFactory.createClientBuilder()
        httpClientBuilder.addInterceptor(accWsAuthInterceptor)

        return Retrofit.Builder()
            .client(httpClientBuilder.build())
            .baseUrl(accWsHost)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AccWsApiRetrofit::class.java)
    }
}
