/*
 * Refreshes the cameras of one site and then logs in to them. A local site starts Bonjour
 * discovery and goes straight to tryUpdateSite. A remote site first syncs through
 * RemoteSitesManager, whose listener continues into tryUpdateSite on success or into a fallback on
 * error. Both continuations poll BonjourDiscovery.timeout for the site's cameras and repost
 * themselves on the shared Handler until it reaches zero; then they stop discovery, write to the
 * database and call SiteLoginManager. Every step checks the shared TaskCancellation first, so
 * cancelling ends the polling chain at its next run.
 */
package com.dortedex.acc.handlers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.discovery.jmdns.BonjourDiscovery;
import com.dortedex.acc.helpers.MacIterator;
import com.dortedex.acc.login.SiteLoginManager;
import com.dortedex.acc.sitesync.GetRemoteSitesListener;
import com.dortedex.acc.sitesync.RemoteSitesManager;
import com.dortedex.acc.sitesync.SiteSyncDbTask;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.List;

public class CameraStatusRefreshHandler {

    public interface SiteRefreshListener {
        void onSiteEmpty();
    }

    private String siteId;
    private String password;
    private TaskCancellation cancellation;
    private SiteLoginManager siteLoginManager;
    private final RemoteSitesManager remoteSiteManager;
    private final SiteSynchronizationListener siteSynchronizationListener;
    private final SiteRefreshListener siteRefreshListener;
    /**
     * Built with no arguments, so it binds to the Looper of the thread that constructs this
     * object, and every delayed recheck runs on that thread.
     */
    private Handler handler = new Handler();

    public CameraStatusRefreshHandler(String siteId, String password, TaskCancellation cancellation, Context context, SiteRefreshListener siteRefreshListener) {
        this.siteId = siteId;
        this.password = password;
        this.cancellation = cancellation;
        this.siteLoginManager = new SiteLoginManager(cancellation, context.getContentResolver());
        this.siteSynchronizationListener = new SiteSynchronizationListener();
        this.siteRefreshListener = siteRefreshListener;
        this.remoteSiteManager = new RemoteSitesManager(siteSynchronizationListener, cancellation);
    }

    public void refreshCamerasAsync(boolean isLocalSite) {
        Site site = Site.get(siteId);

        // With no stored site the call returns silently, and no listener is notified.
        if(site == null)
            return; // no site impossible to update camera status

        if(isLocalSite) { // local site
            // Discovery is started before tryUpdateSite so its timeout polling, which ends with
            // BonjourDiscovery.stop, has a running search to wait on.
            BonjourDiscovery.start(cancellation,BonjourDiscovery.DeviceType.VIDEO_LOCAL.fullyQualifiedType);
            tryUpdateSite();
        }
        else { // remote
            // The remote path continues asynchronously in SiteSynchronizationListener once the
            // sync finishes or fails.
            remoteSiteManager.syncSitesAsync();
        }
    }

    private class SiteSynchronizationListener extends GetRemoteSitesListener<Activity> {

        @Override
        public void onAllSitesDone() {
            tryUpdateSite();
        }

        @Override
        public void onError() {
            // The Runnable runs once right away on the calling thread and then reposts itself
            // while the timeout stays positive, re-reading the camera list on each run.
            new Runnable() {
                @Override
                public void run() {

                    if(cancellation.isCancelled())
                        return;

                    List<MyAxisCamera> myAxisCameras = MyAxisCamera.getAll(siteId);

                    long timeout = BonjourDiscovery.timeout(new MacIterator(myAxisCameras));
                    if (timeout > 0) {
                        handler.postDelayed(this, BonjourDiscovery.timeoutRecheck(timeout));
                    }
                    else {
                        BonjourDiscovery.stop();
                        // After a failed sync, the site record is refreshed from what is already
                        // stored, and login goes ahead with those cameras; the toast is shown only
                        // for sites that are not imported.
                        new SiteSyncDbTask().updateSite(siteId);
                        AxisLog.d("Unable to communicate with MyAxis. Proceed and login with cameras we already got.");

                        Site site = Site.get(siteId);
                        if (site != null && !site.isImported()) {
                            Toast.makeText(AccApplication.getContext(), R.string.sites_d_myaxis_error_message, Toast.LENGTH_SHORT).show();
                        }

                        siteLoginManager.loginToSite(siteId, password);
                    }
                }
            }.run();
        }
    }

    private void tryUpdateSite() {

        if(cancellation.isCancelled()) {
            return; // cancelled do nothing
        }

        // Read once and captured by the Runnable below, so every recheck and the final database
        // writes use this same list.
        final List<MyAxisCamera> myAxisCameras = MyAxisCamera.getAll(siteId);

        // An empty site never starts polling or login; only the optional listener hears about it.
        if (myAxisCameras.isEmpty()) {
            if(siteRefreshListener != null) {
                siteRefreshListener.onSiteEmpty();
            }
            return;
        }

        // If the first timeout check returns 0, pruning and login happen synchronously inside this
        // call; otherwise they happen on a later Handler callback.
        new Runnable() {
            @Override
            public void run() {

                if (cancellation.isCancelled()) {
                    return; // cancelled do nothing
                }

                long timeout = BonjourDiscovery.timeout(new MacIterator(myAxisCameras));
                if (timeout > 0) {
                    handler.postDelayed(this, BonjourDiscovery.timeoutRecheck(timeout));
                } else {
                    // Stored cameras missing from the list are pruned before the list is written
                    // back, and login comes last so it sees the updated rows.
                    MyAxisCamera.deleteAllNotInList(siteId, myAxisCameras);
                    BonjourDiscovery.stop();
                    new SiteSyncDbTask().updateCameras(myAxisCameras);
                    AxisLog.d("Site processed. Login to cameras to refresh their status.");
                    siteLoginManager.loginToSite(siteId, password);
                }
            }
        }.run();
    }
}
