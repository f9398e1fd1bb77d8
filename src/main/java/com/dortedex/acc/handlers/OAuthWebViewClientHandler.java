/*
 * Drives an OAuth 1.0 sign-in inside a WebView using the signpost library. Navigation to the OAuth
 * host's login or authorize pages, or to the callback scheme, stays in the WebView, and every
 * other link opens through an ACTION_VIEW intent. When a callback page finishes loading,
 * OAuthAccessTokenTask exchanges it for a token and reports back through the OauthListener
 * methods. A received token starts a fetch of all remote sites, whose listener opens the sites
 * screen with OK. Errors open it with ERROR. setCallbackActivity must be called before pages load,
 * because the callbacks use the activity field directly.
 */
package com.dortedex.acc.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortedex.acc.OAuthActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.enums.CommunicationStatus;
import com.dortedex.acc.helpers.Constants;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.listeners.OauthListener;
import com.dortedex.acc.sitesync.GetRemoteSitesListener;
import com.dortedex.acc.sitesync.RemoteSitesManager;
import com.dortedex.acc.tasks.OAuthAccessTokenTask;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

public class OAuthWebViewClientHandler extends WebViewClient implements OauthListener {

	private Activity activity = null;
	/**
	 * Ensures the token exchange starts once even if a callback URL finishes loading more than
	 * once.
	 */
	private boolean isFirstTimeRecCallback = true;
	/**
	 * The first finished page swaps the loading screen for the WebView.
	 */
	private boolean isFirstTime = true;
	private GetRemoteSitesListener<OAuthActivity> remoteSitesListener = new GetRemoteSitesListener<OAuthActivity>() {

		@Override
		public void onError() {
			AxisLog.d("Error when getting all sites.");	
			error();
		}

		@Override
		public void onAllSitesDone() {				
			
			// Checked because this runs after an asynchronous fetch that may have been cancelled
			// meanwhile.
			if(cancellation.isCancelled())
				return;
			
			// starts the intent with the information that all went good
			new IntentHelper().startSitesActivity(activity, CommunicationStatus.OK);
		}
	
	};
	private TaskCancellation cancellation;
	
	public OAuthWebViewClientHandler(TaskCancellation cancellation){
		this.cancellation = cancellation;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		AxisLog.d("Url loaded in WebView: "
				+ removeSensitiveInformation(url));
		// Allowed URLs are matched by prefix, so query strings after these paths still count as
		// allowed.
		if(!(url.startsWith(SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/login.php"))
				|| url.startsWith(SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/authorize"))
				|| url.startsWith("axis-oauth://callback"))) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	activity.startActivity(intent);
		} else {
			webView.loadUrl(url);
		}
        // Returning true tells the WebView not to load the URL itself; allowed URLs are loaded
        // explicitly above.
        return true;
	}
	
	@Override
	public void onPageFinished(WebView webView, String url) {
		AxisLog.d("Url finished in WebView: "
				+ removeSensitiveInformation(url));
		
		if (isFirstTime) {
			
			isFirstTime = false;
			webView.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.oauth_loading_screen_relative_layout).setVisibility(View.GONE);
			
			
		}
		if (url != null && url.contains("axis-oauth://callback")
				&& isFirstTimeRecCallback) {
			// Brings the loading screen back while the token exchange runs.
			activity.findViewById(R.id.oauth_loading_screen_relative_layout).setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			isFirstTimeRecCallback = false;
			AxisLog.d("Callback url was received. Trying to retrieve access token.");
			OAuthConsumer consumer = new DefaultOAuthConsumer(Constants.OAUTH_CONSUMER_KEY, Constants.OAUTH_CONSUMER_SECRET);
			// The provider gets the request-token, access-token and authorize endpoints, all built
			// on the same OAuth host.
			OAuthProvider provider = new DefaultOAuthProvider(
					SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/request_token"),
					SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/access_token"),
					SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/authorize"));
			new OAuthAccessTokenTask().fetchToken(Uri.parse(url), consumer, provider, this);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// on error in starting login procedure
		// launches the sites activity with the local sites
		if(!failingUrl.contains("axis-oauth://callback")){
			AxisLog.w("Unable to connect to provided url. Using local sites.");
			new IntentHelper().startSitesActivity(activity, CommunicationStatus.ERROR);
		}
	}
	
	@Override
	public void onAccessTokenReceived() {
		// A cancelled request stops here, so no sites fetch starts.
		if(cancellation.isCancelled()){
			AxisLog.d("Access token recevied but the request is cancelled.");
			return;
		}
		// When access token has been received
		// starts to check all accessible sites.
		new RemoteSitesManager(remoteSitesListener,cancellation).getAllSitesAsync();
	}

	@Override
	public void onError() {
		AxisLog.d("Error when receiving access token.");
		error();
	}
	
	/**
	 * The sites listener and this handler are given the same activity.
	 */
	public void setCallbackActivity(OAuthActivity activity){
		remoteSitesListener.setCallbackActivity(activity);
		this.activity = activity;
	}
	
	public void removeCallbackActivity(){
		remoteSitesListener.removeCallbackActivity();
		activity = null;
	}
	
	/**
	 * Strips the token and verifier parameters, including their leading separator, before logging.
	 * For example, cb?oauth_token=abc&oauth_verifier=xyz&x=1 becomes cb&oauth_verifier=xyz&x=1 and
	 * then cb&x=1.
	 */
	private String removeSensitiveInformation(String url) {
		if(url != null) {
			url = url.replaceAll("([?&])oauth_token=[^&]*","");
			url = url.replaceAll("([?&])oauth_verifier=[^&]*","");
			return url;
		}
		return null;
	}

	/**
	 * Shared by both error callbacks, and skipped once the request is cancelled.
	 */
	private void error(){
		if(cancellation.isCancelled())
			return;
		
		// on error return to site activity with local sites
		new IntentHelper().startSitesActivity(activity, CommunicationStatus.ERROR);
	}
}
