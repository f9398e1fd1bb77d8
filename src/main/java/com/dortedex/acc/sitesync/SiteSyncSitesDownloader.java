/*
 * Downloads the list of sites and delivers the valid ones as app Site objects. The unqualified
 * Site here is the REST model, while the app type is written out in full. A background Bolts task
 * fetches the collection, and an onSuccess step filters and converts the entries. A second
 * onSuccess step on the callback executor calls the listener, and a final continueWith reports
 * faults. Every step checks the shared TaskCancellation, so a cancelled run gets no callback.
 */
package com.dortedex.acc.sitesync;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.sitesync.rest.autogen.model.Site;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteCollection;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

class SiteSyncSitesDownloader {

    private final SiteSyncClient siteSyncClient;
    private final Executor callbackExecutor;
    private final SiteSyncSitesDownloaderListener listener;
    private final TaskCancellation cancellation;

    SiteSyncSitesDownloader(final SiteSyncSitesDownloaderListener listener, final TaskCancellation cancellation) {
        this(new SiteSyncClient(), Task.UI_THREAD_EXECUTOR, listener, cancellation);
    }

    SiteSyncSitesDownloader(final SiteSyncClient siteSyncClient,
                            final Executor callbackExecutor,
                            final SiteSyncSitesDownloaderListener listener,
                            final TaskCancellation cancellation) {
        this.siteSyncClient = siteSyncClient;
        this.callbackExecutor = callbackExecutor;
        this.listener = listener;
        this.cancellation = cancellation;
    }

    void getSitesAsync() {
        AxisLog.d("Get sites from remote");
        Task.callInBackground(new Callable<SiteCollection>() {
            @Override
            public SiteCollection call() throws SiteSyncException {
                // An exception here faults the chain and skips both onSuccess steps.
                return siteSyncClient.getSites();
            }
        }).onSuccess(new Continuation<SiteCollection, List<com.dortedex.acc.data.Site>>() {
            @Override
            public List<com.dortedex.acc.data.Site> then(Task<SiteCollection> task) {
                if (cancellation.isCancelled()) {
                    // A null result is passed on, and the next step checks cancellation again
                    // before it reads the result.
                    return null;
                }
                List<Site> restSites = task.getResult().getSiteList();
                // A null site list is logged as 0, and toAccSites turns it into an empty list.
                int numberOfDownloadedSites = (restSites == null) ? 0 : restSites.size();
                AxisLog.d("Sites(" + numberOfDownloadedSites + ") successfully downloaded");
                return toAccSites(restSites);
            }
        }).onSuccess(new Continuation<List<com.dortedex.acc.data.Site>, Void>() {
            @Override
            public Void then(Task<List<com.dortedex.acc.data.Site>> task) {
                if (cancellation.isCancelled()) {
                    AxisLog.d("Get sites request was cancelled");
                    return null;
                }
                // The listener gets only sites that passed validation. For example, 3 downloaded
                // sites with one missing a version give a list of 2.
                listener.onAllSitesDownloaded(task.getResult());
                return null;
            }
        }, callbackExecutor).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Cancellation also silences errors, so a cancelled run ends with no callback.
                if (cancellation.isCancelled()) {
                    // Let the SiteSyncSitesDownloaderListener continuation onSuccess handle the cancel
                    return null;
                }
                // Faults can come from the fetch, from the conversion, or from the listener's own
                // success callback.
                if (task.isFaulted()) {
                    AxisLog.e("Get sites request failed", task.getError());
                    listener.onError();
                }
                return null;
            }
        }, callbackExecutor);
    }


    private List<com.dortedex.acc.data.Site> toAccSites(final List<Site> restSites) {
        if (restSites == null) {
            // No site found in REST call
            return Collections.emptyList();
        }
        final List<com.dortedex.acc.data.Site> sites = new ArrayList<>();
        for (Site restSite : restSites) {
            // An invalid entry is logged and skipped instead of failing the whole download.
            if (isValidSite(restSite)) {
                sites.add(new com.dortedex.acc.data.Site(restSite));
            } else {
                AxisLog.e("Invalid site parameters retrieved from remote: " + restSite.toString());
            }
        }
        return sites;
    }

    private boolean isValidSite(final Site restSite) {
        // A site is kept only when its id, name and version are all present.
        return restSite.getId() != null && restSite.getName() != null && restSite.getVersion() != null;
    }

    /**
     * Receives either the converted list or onError, inherited from ErrorListener.
     */
    interface SiteSyncSitesDownloaderListener extends ErrorListener {

        void onAllSitesDownloaded(List<com.dortedex.acc.data.Site> sites);
    }
}
