/*
 * Starts the OAuth flow on an IO coroutine by asking the provider for a request token with the
 * axis-oauth callback. It saves the token and secret through AuthPrefsHelper, then on the main
 * thread opens the returned authorization URL in the OAuth activity. If the token request fails,
 * authUrl stays null and the user is sent to the sites activity with an ERROR status instead.
 */
package com.dortedex.acc.tasks

import android.content.Context
import com.dortedex.acc.enums.CommunicationStatus
import com.dortedex.acc.helpers.AuthPrefsHelper
import com.dortedex.acc.helpers.IntentHelper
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

class OAuthRequestTokenTask : CoroutineScope {

    fun fetchToken(context: Context, consumer: OAuthConsumer, provider: OAuthProvider) {

        val tokenExceptionHandler = CoroutineExceptionHandler { _, exception ->
            AxisLog.e("Error occurred due to: $exception")
        }
        launch(tokenExceptionHandler) {
            var authUrl: String? = null
            try {
                AxisLog.d("Trying to retrieve request token")
                // retrieveRequestToken fills in the consumer's token and secret, which the next
                // lines save for the later access-token exchange.
                authUrl = provider.retrieveRequestToken(consumer, "axis-oauth://callback")
                val aph = AuthPrefsHelper(context)
                aph.setRequestToken(consumer.token, consumer.tokenSecret)
            } catch (e: Exception) {
                // authUrl is still null here only when retrieveRequestToken itself threw. A
                // failure while saving still leads to the OAuth activity.
                AxisLog.e("Failed to retrieve request token" + e.message)
            }
            withContext(Dispatchers.Main) {
                if (authUrl == null) {
                    IntentHelper().startSitesActivity(context, CommunicationStatus.ERROR)
                } else {
                    IntentHelper().startOAuthActivity(context, authUrl)
                }
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO
}
