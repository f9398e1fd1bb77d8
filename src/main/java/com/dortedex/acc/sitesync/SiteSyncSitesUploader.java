/*
 * Uploads a batch of new sites, each with its camera list, to the site sync service through
 * SiteSyncClient, with one background task per site running at the same time. After each remote
 * add succeeds, the matching local Site is rebuilt with the id and version the service returned,
 * marked IN_SYNC and saved. The package-level addSitesAsync waits for all uploads to end. It then
 * reports success or failure to the listener on the callback executor, unless the cancellation
 * says cancelled by then.
 */
package com.dortedex.acc.sitesync;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

class SiteSyncSitesUploader {

    private final SiteSyncClient siteSyncClient;
    private final Executor callbackExecutor;

    SiteSyncSitesUploader() {
        // Task.UI_THREAD_EXECUTOR makes the listener callbacks run on the main thread.
        this(new SiteSyncClient(), Task.UI_THREAD_EXECUTOR);
    }

    SiteSyncSitesUploader(SiteSyncClient siteSyncClient, Executor callbackExecutor) {
        this.siteSyncClient = siteSyncClient;
        this.callbackExecutor = callbackExecutor;
    }

    void addSitesAsync(Map<Site, List<MyAxisCamera>> addSiteInfos,
                       final SiteSyncSitesUploaderListener listener,
                       final TaskCancellation cancellation) {
        // In Bolts, onSuccess runs only if every upload succeeded; a fault skips it and flows on
        // to continueWith, which always runs. So onError fires when any upload fails, and also
        // when onAllSitesAddedRemote itself throws. The cancellation only silences the callbacks;
        // the uploads and local saves keep running.
        addSitesAsync(addSiteInfos)
            .onSuccess(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) {
                    if (!cancellation.isCancelled()) {
                        listener.onAllSitesAddedRemote();
                    }
                    return null;
                }
            }, callbackExecutor)
            .continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) {
                    if (!cancellation.isCancelled() && task.isFaulted()) {
                        listener.onError();
                    }
                    return null;
                }
            }, callbackExecutor);
    }

    private Task<Void> addSitesAsync(Map<Site, List<MyAxisCamera>> addSiteInfos) {
        List<Task<AddedSite>> addSiteTasks = new ArrayList<>();
        // Each map entry gets one task. An empty map gives whenAll an empty list, which completes
        // at once, so onAllSitesAddedRemote is called without any upload.
        for (Map.Entry<Site, List<MyAxisCamera>> addSite : addSiteInfos.entrySet()) {
            Task<AddedSite> addSiteTask = addSiteAsync(addSite.getKey(), addSite.getValue());
            addSiteTasks.add(addSiteTask);
        }
        // The combined task ends only after every upload has ended, and it is faulted if any one
        // failed. One failure therefore yields onError even though other sites may already be
        // saved locally.
        return Task.whenAll(addSiteTasks);
    }

    private Task<AddedSite> addSiteAsync(final Site site, final List<MyAxisCamera> cameras) {
        return Task.callInBackground(new Callable<AddedSite>() {
            @Override
            public AddedSite call() throws Exception {
                // The remote add and the local update run in order on the same background thread;
                // if addSite throws, nothing is saved for this site and its task faults.
                AddedSite addedSite = siteSyncClient.addSite(site.getName(), cameras);
                updateSiteInContentProvider(site, addedSite);
                return null;
            }
        });
    }


    /**
     * Update local list of sites with the newly added site.
     *
     * @param site      The site info before it's added and sync:ed remotely.
     * @param addedSite The added/synced site returned from the site sync service.
     */
    private void updateSiteInContentProvider(Site site, AddedSite addedSite) {
        // Keeps the local content-provider id, name and camera count, and takes the id and version
        // assigned by the service, so the saved record points at its remote copy.
        Site newSite = new Site(site.getContentProviderId(),
                addedSite.getId(),
                site.getName(),
                addedSite.getVersion(),
                Site.SyncStatus.IN_SYNC);
        newSite.setCameraCount(site.getCameraCount());
        newSite.save();
    }

    interface SiteSyncSitesUploaderListener extends ErrorListener {
        void onAllSitesAddedRemote();
    }

}
