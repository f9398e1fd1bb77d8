/*
 * Shows the sign-in authorization page from the intent's "authorizeUrl" extra in a web view, whose
 * client handler reacts to the page. The page needs the site resource URLs: if they are ready the
 * url loads at once. Otherwise a fetch runs, and the shared static listener loads the page on
 * success or opens the sites screen with an error. The activity attaches itself to the listener
 * and handler in onCreate and detaches in onDestroy. finish cancels the TaskCancellation shared by
 * the handler and the fetch.
 */
package com.dortedex.acc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortedex.acc.enums.CommunicationStatus;
import com.dortedex.acc.handlers.OAuthWebViewClientHandler;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.helpers.SiteResourcesUrlHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlUiListener;
import com.dortedex.lib.remoteaccess.async.NullException;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

public class OAuthActivity extends BaseActivity
{
    private WebView webView;
    private OAuthWebViewClientHandler oauthWebViewClientHandler;
    private TaskCancellation cancellation;

    /**
     * Static, so it outlives any single activity instance. It reaches the activity only between
     * the attach and detach calls, and each callback catches NullException and just logs it.
     */
    private static SiteResourcesUrlUiListener<OAuthActivity> siteResourcesUrlListener;
    static {
        siteResourcesUrlListener = new SiteResourcesUrlUiListener<OAuthActivity>() {
            @Override
            public void onSiteResourcesUrlsDone() {
                try {
                    AxisLog.d("Site resource URLs downloaded - load MyAxis sign in page in the web view.");
                    getAttachedActivity().webView.loadUrl(getAttachedActivity().getIntent().getStringExtra("authorizeUrl"));
                } catch (NullException e) {
                    AxisLog.exception(e);
                }
            }

            @Override
            public void onError() {
                try {
                    AxisLog.d("Failed to download site resource URLs. Show My Axis error in the Sites view.");
                    IntentHelper intentHelper = new IntentHelper();
                    intentHelper.startSitesActivity(getAttachedActivity(), CommunicationStatus.ERROR);
                } catch (NullException e) {
                    AxisLog.exception(e);
                }
            }
        };
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_oauth);

        registerFinishActivityReceiver(this);

        cancellation = new TaskCancellation();
        // Create OAuthWebViewClientHandler that handles the OAuth authorize page.
        oauthWebViewClientHandler = new OAuthWebViewClientHandler(cancellation);
        oauthWebViewClientHandler.setCallbackActivity(this);

        siteResourcesUrlListener.setCallbackActivity(this);

        // Broadcast intent to finish any activity that is waiting for this intent.
        Intent intent = new Intent("finishActivityAction");
        // Sent after this activity registers its own finish receiver; the sender extra carries
        // this class name.
        intent.putExtra("broadcastSender", getClass().getName());
        sendBroadcast(intent);

        // Get WebView and view listeners
        webView = findViewById(R.id.oauth_web_view);
        webView.setWebViewClient(oauthWebViewClientHandler);

        // Web view settings.
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the sign-in page, hence the lint suppression on onCreate.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(getResources().getColor(R.color.app_accent_secondary));

        // The MyAxis login page needs the site resource URLs to be ready.
        if (SiteResourcesUrlHolder.isReady()) {
            AxisLog.d("Load MyAxis sign in page in the web view.");
            // Open My Axis authorization page using the authorizeUrl
            webView.loadUrl(getIntent().getStringExtra("authorizeUrl"));
        } else {
            // Fetch the site resource URLs again, then load the MyAxis sign in page.
            AxisLog.d("App has probably been garbage collected - fetch the site resource URLs again.");
            // The same listener is passed for both listener arguments, and results arrive later in
            // its callbacks.
            new SiteResourcesUrlHelper(siteResourcesUrlListener, siteResourcesUrlListener,
                    cancellation).getSiteResourcesUrlAsync();
        }
    }

    @Override
    public void onBackPressed()
    {
        // After the default back handling the whole app process is killed, so back here ends the
        // app rather than returning to an earlier screen.
        super.onBackPressed();

        // Terminate the whole app process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void finish()
    {
        // Cancels first, so pending work tied to this token stops along with the activity.
        cancellation.cancel();
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        // Detaching means late callbacks from the handler or the fetch no longer reach this
        // destroyed activity.
        oauthWebViewClientHandler.removeCallbackActivity();
        siteResourcesUrlListener.removeCallbackActivity();

        super.onDestroy();
    }
}
