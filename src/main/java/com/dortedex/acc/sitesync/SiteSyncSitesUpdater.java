/*
 * Pushes locally changed sites to the remote service. A background task loads the sites flagged
 * for update. One background task per site sends the update and saves a new local Site with the
 * version the server returned and IN_SYNC status, and Task.whenAll waits for all of them. The
 * outcome is reported on the callback executor. If any update fails, the listener gets onError,
 * even though sites already updated have been saved. Cancellation only silences the callbacks.
 */
package com.dortedex.acc.sitesync;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Site;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

class SiteSyncSitesUpdater {

    private final SiteSyncClient siteSyncClient;
    private final Executor callbackExecutor;

    SiteSyncSitesUpdater() {
        this(new SiteSyncClient(), Task.UI_THREAD_EXECUTOR);
    }

    SiteSyncSitesUpdater(final SiteSyncClient siteSyncClient,
                         final Executor callbackExecutor) {
        this.siteSyncClient = siteSyncClient;
        this.callbackExecutor = callbackExecutor;
    }

    void updateSitesAsync(final SiteSyncSitesUpdaterListener listener, final TaskCancellation cancellation) {
        getSitesToUpdateAsync().onSuccessTask(new Continuation<List<Site>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<List<Site>> task) {
                // onSuccessTask makes the next step wait until every update task has finished.
                return updateSitesAsync(task.getResult());
            }
        }).onSuccess(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                if (!cancellation.isCancelled()) {
                    listener.onAllSitesUpdatedRemote();
                }
                return null;
            }
        }, callbackExecutor).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Catches faults from loading the list, from any single update, and from the
                // success callback.
                if (!cancellation.isCancelled() && task.isFaulted()) {
                    listener.onError();
                }
                return null;
            }
        }, callbackExecutor);
    }

    private Task<List<Site>> getSitesToUpdateAsync() {
        return Task.callInBackground(new Callable<List<Site>>() {
            @Override
            public List<Site> call() {
                return Site.getSitesToBeUpdated();
            }
        });
    }

    private Task<Void> updateSitesAsync(final List<Site> updateSites) {
        List<Task<Void>> updateSiteTasks = new ArrayList<>();
        for (Site site : updateSites) {
            updateSiteTasks.add(updateSiteAsync(site));
        }

        // An empty list gives an already completed task, so having nothing to update still ends in
        // onAllSitesUpdatedRemote.
        return  Task.whenAll(updateSiteTasks);
    }

    private Task<Void> updateSiteAsync(final Site site) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The version comes from the server. For example, a site at local version 3 might
                // come back as 4, and the saved record then holds 4 with IN_SYNC status.
                int version = siteSyncClient.updateSite(null, site);
                Site newSite = new Site(site.getContentProviderId(), site.getSiteId(), site.getName(),
                        version, Site.SyncStatus.IN_SYNC);
                // The camera count is copied separately because the constructor does not take it.
                newSite.setCameraCount(site.getCameraCount());
                newSite.save();
                return null;
            }
        });
    }

    interface SiteSyncSitesUpdaterListener extends ErrorListener {
        void onAllSitesUpdatedRemote();
    }
}
