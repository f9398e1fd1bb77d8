/*
 * Retrofit service that posts a TURN credentials request body to the signal channel endpoint and
 * returns an unexecuted Call.
 */
package com.dortedex.lib.remoteaccess.accws

import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentialsRequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AccWsApiRetrofit {
    @POST("/1.0/Client/GetDeviceSignalChannel")
    fun getTurnCredentials(
        @Body body: TurnCredentialsRequestBody
    ): Call<TurnCredentials>
}
