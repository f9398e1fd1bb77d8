/*
 * Sets up process-wide services when the app process starts. It keeps the application as a static
 * context, enables logging, starts analytics with the stored data-collection consent, starts
 * remote access and a site-resources synchronizer, and installs the global Vapix URL, connection
 * and trust settings. It then clears the timeline database on a background thread, drops the saved
 * access token when upgrading from a version code below 4, registers a Picasso singleton that can
 * load snapshots, and creates three notification channels. getContext returns the stored instance,
 * which is null until onCreate has run.
 */
package com.dortedex.acc;

import android.app.Application;
import android.content.pm.PackageManager;

import bolts.Task;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;
import com.dortedex.acc.analytics.RemoteAccessAnalyticsImpl;
import com.dortedex.acc.connectionconfiguration.VapixDeviceUrlConfiguration;
import com.dortedex.acc.connectionconfiguration.VapixMasterConnectionConfiguration;
import com.dortedex.acc.helpers.AppPrefsHelper;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.https.AccTrustManager;
import com.dortedex.acc.notifications.AccNotificationChannelHelper;
import com.dortedex.acc.privacy.PrivacyPrefsHelper;
import com.dortedex.acc.remoteaccess.SiteResourcesUrlStorageSynchronizer;
import com.dortedex.acc.remoteaccess.Vapix3RemoteAccessConfiguration;
import com.dortedex.acc.snapshot.SnapshotRequestHandler;
import com.dortedex.acc.tunnel.VapixTunnelConnectionConfiguration;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalyticsManager;
import com.dortedex.lib.timeline.ContextInfo;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.vapix3.configuration.VapixConnectionConfiguration;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AccApplication extends Application {
    /**
     * A stored version code below this value makes handleOauthUpgrade remove the saved access
     * token.
     */
    private static final int VERSION_CODE_FOR_LATEST_OAUTH = 4;

    /**
     * Static so that code holding no Context of its own, such as AccMultiviewStreamProvider, can
     * reach the application through getContext.
     */
    private static Application context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else because setupPicasso and the notification channel setup
        // below read this static field.
        context = this;

        ContextInfo.setContext(this);

        AxisLog.enable();
        AxisLog.enableFileLogging(getApplicationContext());

        // The analytics manager is told at start whether the user currently allows data
        // collection.
        DataAnalyticsManager.getInstance().initialize(
                this, PrivacyPrefsHelper.isDataCollectionAllowed());

        RemoteAccessAnalyticsManager.INSTANCE.setRemoteAccessAnalytics(new RemoteAccessAnalyticsImpl());

        AxisLog.d("Application is started.");

        RemoteAccessManager.start(new AccWsAuthorizationProvider(), this, UrlConstants.ACC_WS_SITE_RESOURCES_HOSTS);
        new SiteResourcesUrlStorageSynchronizer().start(this);
        setupVapixConfigurations();
        // Returns at once; the timeline rows are deleted later on a background thread, so onCreate
        // does not wait for the database.
        cleanTimeBoxDatabaseAsync();
        handleOauthUpgrade();
        setupPicasso();

        AccNotificationChannelHelper.Channel[] channels = {AccNotificationChannelHelper.Channel.INSTALL,
                AccNotificationChannelHelper.Channel.SNAPSHOT, AccNotificationChannelHelper.Channel.EXPORT};
        // Creates the install, snapshot and export channels, using the static context set above.
        AccNotificationChannelHelper.createNotificationChannels(context, channels);
    }

    private void setupVapixConfigurations() {
        VapixGlobalConfig.setUrlConfiguration(new VapixDeviceUrlConfiguration());
        List<VapixConnectionConfiguration> configs = new ArrayList<>();
        configs.add(new VapixTunnelConnectionConfiguration());
        configs.add(new Vapix3RemoteAccessConfiguration());
        // The master configuration receives the tunnel configuration first and the remote-access
        // configuration second, in list order.
        VapixGlobalConfig.setConnectionConfiguration(new VapixMasterConnectionConfiguration(configs));
        VapixGlobalConfig.setTrustManagerInstance(AccTrustManager.getInstance());
    }

    @Override
    public void onLowMemory() {
        AxisLog.w("System is running low on memory.");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        AxisLog.w("System requests trimming memory. level=" + level);
        super.onTrimMemory(level);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Application getContext() {
        return context;
    }

    private void handleOauthUpgrade() {
        AppPrefsHelper appPrefs = new AppPrefsHelper(this);

        try {
            int appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            int backedVersion = appPrefs.getVersionCode();

            // Example: stored 3 and installed 50010 differ, and 3 < 4, so the token is removed and
            // 50010 is stored; on the next launch both are 50010 and nothing happens.
            if (appVersion != backedVersion) {
                if (backedVersion < VERSION_CODE_FOR_LATEST_OAUTH) {
                    AuthPrefsHelper auth = new AuthPrefsHelper(this);
                    auth.removeAccessToken();
                }

                // Stored even when no token was removed, so the upgrade check runs only once per
                // version change.
                appPrefs.setVersionCode(appVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The stored version is left unchanged here, so the whole check is tried again at the
            // next start.
            AxisLog.exception(e);
        }
    }

    /**
     * Configures the open source library, Picasso.
     * Setup such as request handlers for the library, or a custom executor service can be done here.
     */
    private void setupPicasso() {
        try {
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.addRequestHandler(new SnapshotRequestHandler(context));
            // setSingletonInstance throws IllegalStateException if a singleton already exists; the
            // catch keeps that existing instance.
            Picasso.setSingletonInstance(builder.build());
        } catch (IllegalStateException e) {
            // Picasso is already initialized
        }
    }

    private void cleanTimeBoxDatabaseAsync() {
        // The Callable's result is never read; it runs on the Bolts background executor.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                TimeboxDb.deleteAll();
                return null;
            }
        });
    }
}
