/*
 * Removes sites that are flagged for deletion, first remotely and then locally. A background task
 * loads the flagged sites. One background task per site calls removeSite and then deletes the
 * local record, and Task.whenAll waits for all of them. The outcome is reported on the callback
 * executor. If any removal fails, the listener gets onError, even though sites already removed
 * have lost their local records. Cancellation only silences the callbacks and does not stop the
 * work.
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

class SiteSyncSitesDeleter {

    private final SiteSyncClient siteSyncClient;
    private final Executor callbackExecutor;

    SiteSyncSitesDeleter() {
        this(new SiteSyncClient(), Task.UI_THREAD_EXECUTOR);
    }

    SiteSyncSitesDeleter(final SiteSyncClient siteSyncClient,
                         final Executor callbackExecutor) {
        this.siteSyncClient = siteSyncClient;
        this.callbackExecutor = callbackExecutor;
    }

    void deleteSitesAsync(final SiteSyncSitesDeleterListener listener, final TaskCancellation cancellation) {
        getSitesToDeleteAsync().onSuccessTask(new Continuation<List<Site>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<List<Site>> task) {
                // onSuccessTask makes the next step wait for the combined task, and so for every
                // deletion.
                return deleteSitesAsync(task.getResult());
            }
        }).onSuccess(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                if (!cancellation.isCancelled()) {
                    listener.onAllSitesDeletedRemote();
                }
                return null;
            }
        }, callbackExecutor).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Catches faults from loading the list, from any single deletion, and from the
                // success callback itself.
                if (!cancellation.isCancelled() && task.isFaulted()) {
                    listener.onError();
                }
                return null;
            }
        }, callbackExecutor);
    }

    private Task<List<Site>> getSitesToDeleteAsync() {
        return Task.callInBackground(new Callable<List<Site>>() {
            @Override
            public List<Site> call() {
                return Site.getSitesToBeDeleted();
            }
        });
    }

    private Task<Void> deleteSitesAsync(final List<Site> deleteSites) {
        List<Task<Void>> deleteSiteTasks = new ArrayList<>();
        for (Site site : deleteSites) {
            deleteSiteTasks.add(deleteSiteAsync(site));
        }

        // An empty list gives an already completed task, so having no sites to delete still ends
        // in onAllSitesDeletedRemote.
        return  Task.whenAll(deleteSiteTasks);
    }

    private Task<Void> deleteSiteAsync(final Site site) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // If the remote removal throws, site.delete is never reached and the local record
                // remains.
                siteSyncClient.removeSite(null, site.getSiteId(), site.getVersion());
                site.delete();
                return null;
            }
        });
    }

    /**
     * Gets exactly one of onAllSitesDeletedRemote or onError, and only when the run was not
     * cancelled.
     */
    interface SiteSyncSitesDeleterListener extends ErrorListener {
        void onAllSitesDeletedRemote();
    }
}
