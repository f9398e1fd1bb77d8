/*
 * Runs two remote access fetches on one shared coroutine scope: the site resource URLs and the
 * blob. Each fetch can first check that its host resolves, then sends a request through the given
 * JsonClient, stores the result in shared state, and notifies its success listener on the main
 * thread. Any thrown error is logged and reported through the error listener. While a fetch runs,
 * the shared cancelListener is registered on the caller's TaskCancellation.
 */
package com.dortedex.lib.remoteaccess.accws

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.RemoteAccessManager
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener
import com.dortedex.lib.remoteaccess.async.ErrorListener
import com.dortedex.lib.remoteaccess.async.TaskCancellation
import java.net.InetAddress
import java.net.URI
import java.net.UnknownHostException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

object JsonTask : CoroutineScope {

    private const val JSON_ACCWS = "Accws"
    private const val JSON_OAUTH = "Oauth"

    /**
     * A SupervisorJob keeps one failed fetch from cancelling its siblings or the scope, so later
     * launches still run after an error.
     */
    private val mainJob: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = mainJob + Dispatchers.IO

    fun fetchSiteResourcesAsync(jsonClient: JsonClient, host: String,
                                siteResourcesUrlListener: SiteResourcesUrlListener,
                                errorListener: ErrorListener,
                                cancellation: TaskCancellation,
                                preResolveHost: Boolean, timeout: Long) {
        // Cancelling ends the coroutine with a CancellationException, which this handler does not
        // receive, so a cancelled fetch calls neither listener.
        launch(CoroutineExceptionHandler { _, throwable ->
            AxisLog.e("Error occurred due to: $throwable")
            errorListener.onError()
        }) {
            // An unresolvable host is reported through onError, so the caller can try the next host.
            if(preResolveHost && !canResolveHost(host, timeout)) {
                throw UnknownHostException(host)
            }
            // The completion handler below removes the listener again, whether the fetch
            // succeeded, failed or was cancelled.
            cancellation.addListener(cancelListener)
            val (accWsUrl, oauthUrl) = withContext(Dispatchers.IO) {
                val response = jsonClient.sendRequest(AccWsRequestBuilder.buildGetSiteResourcesRequest(host))
                val accWsUrl = response.getString(JSON_ACCWS)
                val oauthUrl = response.getString(JSON_OAUTH)
                return@withContext Pair(accWsUrl, oauthUrl)
            }
            // The URLs are stored before the main-thread callback, so the listener can read them
            // from the holder.
            SiteResourcesUrlHolder.setUrls(accWsUrl, oauthUrl)

            withContext(Dispatchers.Main) {
                siteResourcesUrlListener.onSiteResourcesUrlsDone()
            }
        }.invokeOnCompletion { cancellation.removeListener(cancelListener) }
    }

    fun fetchBlobAsync(jsonClient: JsonClient, host: String,
                       oauthHeaderHelper: OauthHeaderHelper,
                       getBlobListener: GetBlobListener,
                       errorListener: ErrorListener,
                       cancellation: TaskCancellation,
                       preResolveHost: Boolean, timeout: Long) {
        launch(CoroutineExceptionHandler{ _, throwable ->
            AxisLog.e("Error occurred due to: $throwable")
            errorListener.onError()
        }) {
            if(preResolveHost && !canResolveHost(host, timeout)) {
                throw UnknownHostException(host)
            }
            cancellation.addListener(cancelListener)
            val blob = withContext(Dispatchers.IO) {
                val response = jsonClient.sendRequest(AccWsRequestBuilder.buildGetBlobRequest(oauthHeaderHelper, host))
                return@withContext AccWsResponseParser.parseAccWsGetBlobResponse(response)
            }

            // RemoteAccessManager is set up with the blob before onGetBlobDone runs, so the
            // callback sees it initialised.
            RemoteAccessManager.initWithBlob(blob)

            withContext(Dispatchers.Main) {
                getBlobListener.onGetBlobDone()
            }
        }.invokeOnCompletion { cancellation.removeListener(cancelListener)}
    }

    /**
     * Returns false on any failure: a malformed URI, an unknown host, or a lookup that outlasts
     * the timeout. The TimeoutCancellationException from withTimeout is an Exception and is caught
     * here. For example, a 3000 ms timeout with a 5 s lookup gives false.
     */
    private suspend fun canResolveHost(host: String, timeout: Long) = try {
        val resolvedHost = withTimeout(timeout) {
            val uri = URI(host)
            withContext(Dispatchers.IO) { return@withContext InetAddress.getByName(uri.host) }
        }
        resolvedHost != null
    } catch (e: Exception) {
        false
    }

    /**
     * Cancels all children of mainJob, so every running fetch of this object stops, not only the
     * one that registered the listener.
     */
    internal val cancelListener: TaskCancellation.OnCancelListener = TaskCancellation.OnCancelListener {
        AxisLog.d("Json task requests cancel")
        mainJob.cancelChildren()
    }
}
