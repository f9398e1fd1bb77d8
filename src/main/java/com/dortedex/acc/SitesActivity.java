/*
 * Shows the stored sites in sorted order and opens a login dialog for the tapped site. The list is
 * reloaded from storage on a background thread each time the screen resumes. Sign-in runs in two
 * asynchronous steps: an optional refresh of the site resources, then a request-token fetch. While
 * it runs, the updating flag disables the rows and the sign-in item. The login dialog and the
 * MyAxis error dialog are closed in onPause, remembered in fields that onSaveInstanceState writes
 * and onCreate reads back, and reopened in onResume. Start extras are handled only on a fresh
 * start, so a recreated screen does not act on them twice.
 */
package com.dortedex.acc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.accws.AccWsSiteResourceSupport;
import com.dortedex.acc.analytics.AnalyticsShareLog;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.enums.CommunicationStatus;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.handlers.LoginDialogHandler;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.helpers.Constants;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.notifications.NotificationRegistrator;
import com.dortedex.acc.privacy.PrivacyPreferenceActivity;
import com.dortedex.acc.setup.wizard.AC4PromotionActivity;
import com.dortedex.acc.tasks.OAuthRequestTokenTask;
import com.dortedex.acc.whatsnew.WhatsNewActivity;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * The list of stored sites. Tapping a site asks for its password and opens its camera overview.
 * From the menu a site is added, the user signs in to get the sites of the account, and the
 * what's new, privacy and share-logs screens are opened. The extras of
 * IntentHelper.startSitesActivity tell how the screen was reached.
 */
public class SitesActivity extends BaseActivity {
    /**
     * Bundle keys for the state that onPause keeps and onCreate restores. Each key is written in
     * onSaveInstanceState and read in onCreate, so renaming it on one side alone loses that state.
     */
    private static final String LOGIN_DIALOG_SITE_ID = "loginDialogSiteId";
    private static final String LOGIN_DIALOG_PASSWORD = "loginDialogPassword";
    private static final String IS_UPDATING = "isUpdating";
    private static final String IS_SHOWING_MY_AXIS_ERROR = "isShowingMyAxisError";

    /**
     * Backs the adapter directly. showSites replaces its contents in place, so the adapter created
     * in onCreate keeps seeing the same list, and click positions index into it.
     */
    private final List<Site> sites = new ArrayList<>();
    private SiteArrayAdapter siteArrayAdapter;
    private View emptyView;
    private View progressView;
    private AuthPrefsHelper authPrefsHelper;
    private LoginDialogHandler loginDialogHandler;
    /**
     * The MyAxis error dialog last shown; onPause asks it whether the error is still on screen.
     */
    private AlertDialog myAxisErrorDialog;
    /**
     * Site id and typed password of a login dialog that onPause closed; onResume opens it again.
     */
    private String pausedLoginDialogSiteId;
    private String pausedLoginDialogPassword;
    /**
     * True when the MyAxis error should be on screen. onPause recomputes it from whether the
     * dialog is still showing, so once the user presses ok it becomes false at the next pause and
     * the dialog is not reopened.
     */
    private boolean isShowingMyAxisError;
    /**
     * True while signing in: the rows are disabled and the progress is shown until the result
     * reopens this screen.
     */
    private boolean isUpdating;

    private final AdapterView.OnItemClickListener onSiteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps straight into sites because the adapter was built on that same
            // list, in that order.
            showLoginDialog(sites.get(position).getContentProviderId(), null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sites);
        // The sign-in page finishes this screen when it opens; signing in ends in a new one.
        registerFinishActivityReceiver(this);
        authPrefsHelper = new AuthPrefsHelper(this);

        emptyView = findViewById(R.id.sites_empty_text);
        progressView = findViewById(R.id.sites_progress);
        siteArrayAdapter = new SiteArrayAdapter(this, sites);
        ListView listView = (ListView) findViewById(R.id.sites_list_view);
        listView.setAdapter(siteArrayAdapter);
        listView.setOnItemClickListener(onSiteClickListener);

        // A saved state means the screen was recreated: the remembered dialogs and the updating
        // flag come back. The start extras are skipped because the first instance already acted on
        // them; otherwise, for example, the push registration after an OK sign-in would run again.
        if (savedInstanceState != null) {
            pausedLoginDialogSiteId = savedInstanceState.getString(LOGIN_DIALOG_SITE_ID);
            pausedLoginDialogPassword = savedInstanceState.getString(LOGIN_DIALOG_PASSWORD);
            isUpdating = savedInstanceState.getBoolean(IS_UPDATING);
            isShowingMyAxisError = savedInstanceState.getBoolean(IS_SHOWING_MY_AXIS_ERROR);
        } else {
            handleStartExtras(getIntent());
        }
        // Runs on both paths so that the progress view, the enabled rows and the menu match the
        // flag; on a fresh start the flag is false and this hides the progress.
        setUpdating(isUpdating);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so a site added or changed on another screen appears when the
        // user comes back.
        loadSitesAsync();

        // Reopens the dialog that onPause closed, with the same site and typed password, then
        // clears them so a later resume does not open it twice.
        if (pausedLoginDialogSiteId != null) {
            showLoginDialog(pausedLoginDialogSiteId, pausedLoginDialogPassword);
            pausedLoginDialogSiteId = null;
            pausedLoginDialogPassword = null;
        }
        if (isShowingMyAxisError) {
            showMyAxisErrorDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Open dialogs are closed so their windows do not outlive the paused activity.
        if (loginDialogHandler != null && loginDialogHandler.isDialogShowing()) {
            pausedLoginDialogSiteId = loginDialogHandler.getSiteId();
            pausedLoginDialogPassword = loginDialogHandler.getPassword();
            loginDialogHandler.dismissDialog();
        }
        // The flag is read before dismissing, because dismissing makes isShowing false.
        isShowingMyAxisError = myAxisErrorDialog != null && myAxisErrorDialog.isShowing();
        if (isShowingMyAxisError) {
            myAxisErrorDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are null when no dialog was open; they are then restored as null, which onResume
        // treats as nothing to reopen.
        outState.putString(LOGIN_DIALOG_SITE_ID, pausedLoginDialogSiteId);
        outState.putString(LOGIN_DIALOG_PASSWORD, pausedLoginDialogPassword);
        outState.putBoolean(IS_UPDATING, isUpdating);
        outState.putBoolean(IS_SHOWING_MY_AXIS_ERROR, isShowingMyAxisError);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sites, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isSignedIn = authPrefsHelper.isAccessTokenStored();
        // Sign-in is offered only when no access token is stored, and it is greyed out while a
        // sign-in is running. setUpdating invalidates the menu, so this method runs again whenever
        // the flag changes.
        menu.findItem(R.id.menu_sites_sign_in).setVisible(!isSignedIn).setEnabled(!isUpdating);
        menu.findItem(R.id.menu_sites_share_logs).setVisible(BuildConfig.LOGS_ON);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_sites_add_site) {
            startActivity(AC4PromotionActivity.Companion.getStartIntent(this));
        } else if (itemId == R.id.menu_sites_sign_in) {
            signIn();
        } else if (itemId == R.id.menu_sites_whats_new) {
            WhatsNewActivity.startActivity(this);
        } else if (itemId == R.id.menu_sites_privacy) {
            startActivity(PrivacyPreferenceActivity.getStartIntent(this));
        } else if (itemId == R.id.menu_sites_share_logs) {
            shareLogs();
        } else {
            // Unhandled items go to the base class; handled ones return true to consume the event.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * EXTRA_MYAXIS_ERROR carries the result of signing in; an ERROR is shown, an OK registers the push token. EXTRA_SITE_DISCONNECTED carries why a site's camera overview gave up; the
     * overview already showed its error, so a disconnection only leads to the no-connection
     * dialog when the phone is offline.
     */
    private void handleStartExtras(Intent intent) {
        // Both extras are optional. A missing one reads as null and matches none of the
        // comparisons below, so a plain start does nothing here.
        CommunicationStatus myAxisStatus =
                (CommunicationStatus) intent.getSerializableExtra(IntentHelper.EXTRA_MYAXIS_ERROR);
        if (myAxisStatus != null) {
            AxisLog.d("Sites opened after MyAxis communication with status: " + myAxisStatus);
        }
        // Only the flag is set here; onResume shows the dialog once the screen is visible.
        if (CommunicationStatus.ERROR == myAxisStatus) {
            isShowingMyAxisError = true;
        } else if (CommunicationStatus.OK == myAxisStatus) {
            new NotificationRegistrator(this).tryRegisterForNotificationsAsync();
        }

        ConnectionStatus siteStatus =
                (ConnectionStatus) intent.getSerializableExtra(IntentHelper.EXTRA_SITE_DISCONNECTED);
        if (siteStatus != null) {
            AxisLog.d("Sites opened after a site login with status: " + siteStatus);
        }
        // Comparing with the constant first keeps a null status false instead of throwing.
        if (ConnectionStatus.DISCONNECTED == siteStatus && !hasNetworkConnection()) {
            showNoConnectionDialog();
        }
    }

    private void loadSitesAsync() {
        // Storage is read off the UI thread, and the sort uses the sites' own ordering. The
        // continuation then applies the result on the UI thread, since it touches views.
        Task.callInBackground(new Callable<List<Site>>() {
            @Override
            public List<Site> call() {
                List<Site> storedSites = Site.getAll();
                Collections.sort(storedSites);
                return storedSites;
            }
        }).continueWith(new Continuation<List<Site>, Void>() {
            @Override
            public Void then(Task<List<Site>> task) {
                // A read error leaves the current list as it is, and a finishing screen is not
                // updated.
                if (task.isFaulted()) {
                    AxisLog.e("Failed to read the sites: " + task.getError());
                } else if (!isFinishing()) {
                    showSites(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void showSites(List<Site> storedSites) {
        sites.clear();
        sites.addAll(storedSites);
        siteArrayAdapter.notifyDataSetChanged();
        emptyView.setVisibility(sites.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A null password offers the password stored for the site, if any.
     */
    private void showLoginDialog(String siteId, String password) {
        // A password passed in from a paused dialog is kept even when empty, so text the user
        // cleared is not replaced by the stored one.
        if (password == null) {
            password = authPrefsHelper.getSitePassword(siteId);
        }
        // A new handler replaces the previous one each time; onPause only looks at the latest.
        loginDialogHandler = new LoginDialogHandler(this, siteId);
        if (password.isEmpty()) {
            loginDialogHandler.showDialog();
        } else {
            loginDialogHandler.showDialogWithPassword(password);
        }
    }

    /**
     * The only place that changes isUpdating. It keeps the flag, the progress view, the enabled
     * rows and the menu in step; notifyDataSetChanged makes the rows redraw with their new enabled
     * state.
     */
    private void setUpdating(boolean updating) {
        isUpdating = updating;
        progressView.setVisibility(updating ? View.VISIBLE : View.GONE);
        siteArrayAdapter.setEnable(!updating);
        siteArrayAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    /**
     * Fetches an OAuth request token, which opens the sign-in page. The OAuth host comes from the
     * site resources, fetched first when not known yet.
     */
    private void signIn() {
        // Offline, nothing starts and the updating flag stays as it was.
        if (!hasNetworkConnection()) {
            showNoConnectionDialog();
            return;
        }
        // Set before either path, so the rows and the sign-in item stay disabled through both the
        // resource refresh and the token fetch.
        setUpdating(true);
        if (SiteResourcesUrlHolder.isReady()) {
            fetchRequestToken();
            return;
        }
        // The continuation runs on the UI thread. On failure it undoes the updating state and
        // shows the error dialog; on success the flag stays set while the token fetch proceeds.
        new AccWsSiteResourceSupport().refreshSiteResourcesAsync().continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                if (task.isFaulted()) {
                    setUpdating(false);
                    showMyAxisErrorDialog();
                } else {
                    fetchRequestToken();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void fetchRequestToken() {
        // The request, access and authorize endpoints are each the OAuth host from the site
        // resources joined with a fixed path. So this method needs the site resources to be ready,
        // which signIn ensures before calling it.
        OAuthConsumer consumer = new DefaultOAuthConsumer(Constants.OAUTH_CONSUMER_KEY,
                Constants.OAUTH_CONSUMER_SECRET);
        OAuthProvider provider = new DefaultOAuthProvider(
                SiteResourcesUrlHolder.getOauthHostAndUrl(Constants.OAUTH_REQUEST_URL),
                SiteResourcesUrlHolder.getOauthHostAndUrl(Constants.OAUTH_ACCESS_URL),
                SiteResourcesUrlHolder.getOauthHostAndUrl(Constants.OAUTH_AUTHORIZE_URL));
        new OAuthRequestTokenTask().fetchToken(this, consumer, provider);
    }

    private void shareLogs() {
        // The share is logged before the chooser is built, so it is counted even when building
        // fails.
        AnalyticsShareLog.logShareLog();
        // The last argument, a line naming the app's version name and code, is handed to the log
        // chooser along with the logs. On failure an error dialog is shown instead of the chooser.
        AxisLog.createShareLogIntentChooser(this, new AxisLog.OnShareLogCallback() {
            @Override
            public void onSuccess(Intent intent) {
                startActivity(intent);
            }

            @Override
            public void onFailure() {
                new AlertDialog.Builder(SitesActivity.this)
                        .setTitle(R.string.app_d_error_title)
                        .setMessage(R.string.sites_d_share_logs_error)
                        .setPositiveButton(R.string.app_ok, null)
                        .show();
            }
        }, "App version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
    }

    private void showMyAxisErrorDialog() {
        // The flag is set here too, so a dialog opened after signIn fails is also restored after a
        // pause.
        isShowingMyAxisError = true;
        myAxisErrorDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_d_error_title)
                .setMessage(R.string.sites_d_myaxis_error_message)
                .setPositiveButton(R.string.app_ok, null)
                .show();
    }
}
