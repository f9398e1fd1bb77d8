/*
 * Finishes the OAuth 1.0a handshake on an IO coroutine. It reads oauth_verifier from the callback
 * URI and puts the stored request token back into the consumer. It then trades that token for an
 * access token and replaces the stored request token with the access token. The result goes to the
 * listener on the main thread, and onAccessTokenReceived is called only when every step succeeded.
 */
package com.dortedex.acc.tasks

import android.net.Uri
import com.dortedex.acc.listeners.OauthListener
import com.dortedex.acc.AccApplication
import com.dortedex.acc.helpers.AuthPrefsHelper
import com.dortedex.lib.log.AxisLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import oauth.signpost.OAuthConsumer
import oauth.signpost.OAuthProvider

class OAuthAccessTokenTask : CoroutineScope {

    fun fetchToken(
        url: Uri,
        consumer: OAuthConsumer,
        provider: OAuthProvider,
        listener: OauthListener
    ) {
        val tokenExceptionHandler = CoroutineExceptionHandler { _, exception ->
            AxisLog.e("Error occurred due to: $exception")
        }
        launch(tokenExceptionHandler) {
            // When the URI has no such parameter, this is null and is still passed unchanged to
            // retrieveAccessToken.
            val oauthVerifier = url.getQueryParameter("oauth_verifier")
            var isTokenStored = false
            try {
                AxisLog.d("Trying to retrieve access token")
                val aph = AuthPrefsHelper(AccApplication.getContext())
                // The consumer must carry the request token and secret that the request-token step
                // saved, because the provider signs the exchange with them.
                consumer.setTokenWithSecret(aph.requestToken, aph.requestTokenSecret)
                provider.setOAuth10a(true)
                provider.retrieveAccessToken(consumer, oauthVerifier)
                aph.removeRequestToken()
                aph.setAccessToken(consumer.token, consumer.tokenSecret)
                // Set only after the access token is saved, so any exception above leaves it false
                // and leads to onError.
                isTokenStored = true
            } catch (e: Exception) {
                AxisLog.exception(e)
            }
            withContext(Dispatchers.Main) {
                if (isTokenStored) {
                    listener.onAccessTokenReceived()
                } else {
                    listener.onError()
                }
            }
        }
    }

    /**
     * The getter builds a new SupervisorJob on Dispatchers.IO each time it is read, so launched
     * work runs off the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO
}
