/*
 * Drives a remote site sync as a chain of asynchronous steps joined by callbacks. It downloads the
 * site list, then fetches a blob and each site's devices in parallel; every completion calls
 * tryUpdateSitesAsync, which opens only when all sites and the blob are done. It then waits for
 * the discovery timeout, writes the result to the database, and moves through fetching sites to
 * add, uploading them, deleting and updating remote sites, ending in onAllSitesDone. Any failure
 * goes to handleSyncError, which refreshes every local site and reports the error through
 * onAllSitesUpdatedInDb. One instance holds the counters and flags for a single run, and the
 * update step is never re-armed.
 */
package com.dortedex.acc.sitesync;

import android.app.Activity;
import android.os.Handler;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.NonCameraDeviceDatabaseReader;
import com.dortedex.acc.database.VideoSourceLinkDatabaseReader;
import com.dortedex.acc.discovery.jmdns.BonjourDiscovery;
import com.dortedex.acc.helpers.SiteDeviceIterator;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.helpers.SiteResourcesUrlHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSitesManager implements
        SiteSyncDevicesDownloader.SiteSyncDevicesDownloaderListener,
        DbSitesSyncListener, GetBlobListener,
        SiteSyncSitesUploader.SiteSyncSitesUploaderListener,
        SiteSyncSitesDeleter.SiteSyncSitesDeleterListener,
        SiteSyncSitesUpdater.SiteSyncSitesUpdaterListener {

    /**
     * Starting value for a tunnel link's public key, kept when the link info cannot be parsed.
     */
    private static final String EMPTY_VALUE = "";

    /**
     * Static, so every manager instance submits its sync start to the same single thread, and
     * those starts run one at a time in submission order.
     */
    private static ExecutorService syncExecutor = Executors.newSingleThreadExecutor();

    /**
     * Guards the check of the three gate conditions and the flag that stops the database update
     * from being started twice.
     */
    private final Object updateSitesLock = new Object();
    private GetRemoteSitesListener<? extends Activity> listener;
    /**
     * When true, site resource URLs are resolved before the blob and devices are fetched;
     * getAllSitesAsync clears it and skips that step.
     */
    private boolean isSyncingSites;
    /**
     * Set by handleSyncError so that later onError calls are ignored; onAllSitesUpdatedInDb
     * reports it to the listener and clears it.
     */
    private boolean error;
    /**
     * Number of sites in the downloaded list; the gate waits until the per-site counter reaches
     * this value.
     */
    private int nbrOfSites;
    /**
     * Counts the sites whose device download finished without cancellation; it is incremented
     * outside the lock and read inside it.
     */
    private AtomicInteger nbrOfSitesDownloaded = new AtomicInteger();
    /**
     * Synchronized because per-site download callbacks append to it while the update step reads
     * it.
     */
    private List<SiteStructure> updatedSitesList =
            Collections.synchronizedList(new ArrayList<SiteStructure>());
    private boolean isGetBlobDone = false;
    /**
     * Set to true once and never cleared in this class, so each manager instance starts the
     * database update at most once.
     */
    private boolean hasUpdateSitesBeenCalled = false;
    private TaskCancellation cancellation;
    private SiteResourcesUrlHelper siteResourcesUrlHelper;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, and
     * discovery rechecks are posted there.
     */
    private Handler handler = new Handler();
    /**
     * Empty until the site list arrives, then replaced by an unmodifiable view of the downloaded
     * list.
     */
    private List<Site> siteInfos = new ArrayList<>();

    private SiteResourcesUrlListener siteResourcesUrlListener = new SiteResourcesUrlListener() {
        @Override
        public void onSiteResourcesUrlsDone() {
            getBlobAndSitesAsync();
        }

        @Override
        public void onError() {
            // Tries the next host while any remain. For example, with 2 hosts left the request is
            // retried, and only after the last host fails does the error path run.
            if (siteResourcesUrlHelper.getNbrOfHostsLeft() > 0) {
                siteResourcesUrlHelper.getSiteResourcesUrlAsync();
            } else {
                handleSyncError();
            }
        }
    };

    private SiteSyncSitesDownloader.SiteSyncSitesDownloaderListener sitesDownloaderListener =
            new SiteSyncSitesDownloader.SiteSyncSitesDownloaderListener() {
        @Override
        public void onAllSitesDownloaded(List<Site> sites) {
            // With zero sites, nbrOfSites is 0, which already equals the counter, so the gate
            // opens as soon as the blob is done.
            siteInfos = Collections.unmodifiableList(sites);
            nbrOfSites = sites.size();
            // In sync mode the URL helper runs first, and its success callback continues with
            // getBlobAndSitesAsync.
            if (isSyncingSites) {
                siteResourcesUrlHelper = new SiteResourcesUrlHelper(siteResourcesUrlListener,
                        siteResourcesUrlListener, cancellation);
                siteResourcesUrlHelper.getSiteResourcesUrlAsync();
            } else {
                getBlobAndSitesAsync();
            }
        }

        @Override
        public void onError() {
            handleSyncError();
        }
    };

    public RemoteSitesManager(GetRemoteSitesListener<? extends Activity> listener,
                              TaskCancellation cancellation) {
        this.listener = listener;
        this.cancellation = cancellation;
    }

    @Override
    public void onAllSiteDevicesDownloaded(SiteStructure site) {
        // The site is stored even when the run is cancelled, but the counter is not incremented,
        // so a cancelled run never satisfies the gate.
        updatedSitesList.add(site);
        if (cancellation.isCancelled()) {
            return;
        }
        nbrOfSitesDownloaded.incrementAndGet();
        tryUpdateSitesAsync();
    }

    @Override
    public void onGetBlobDone() {
        if (cancellation.isCancelled()) {
            return;
        }
        // The flag is set and checked under the same lock, so this call and a concurrent device
        // callback cannot both start the update.
        synchronized (updateSitesLock) {
            isGetBlobDone = true;
            tryUpdateSitesAsync();
        }
    }

    @Override
    public void onError() {
        // Only the first error runs the error path; repeats are dropped until
        // onAllSitesUpdatedInDb clears the flag.
        if (!error) {
            handleSyncError();
        }
    }

    @Override
    public void onSitesUpdatedInDb() {
        // The database stage is done, so the next step looks up the local sites to add; the result
        // arrives in onSitesToAddToDbFetched.
        new SiteSyncDbTask().getSitesToAddAsync(this);
    }

    @Override
    public void onAllSitesUpdatedInDb() {
        // The error is reported only after the full database refresh has finished, and clearing
        // the flag lets a later run handle errors again.
        if (error && listener != null) {
            listener.onError();
        }
        error = false;
    }

    @Override
    public void onSitesToAddToDbFetched(Map<Site, List<MyAxisCamera>> addSitesInfo) {
        // The remote chain runs in a fixed order, with each step started from the previous step's
        // completion callback: add, then delete, then update.
        new SiteSyncSitesUploader().addSitesAsync(addSitesInfo, this, cancellation);
    }

    @Override
    public void onAllSitesAddedRemote() {
        new SiteSyncSitesDeleter().deleteSitesAsync(this, cancellation);
    }

    @Override
    public void onAllSitesDeletedRemote() {
        new SiteSyncSitesUpdater().updateSitesAsync(this, cancellation);
    }

    @Override
    public void onAllSitesUpdatedRemote() {
        // Last link of the chain; there is nothing further to start.
        if (listener != null) {
            listener.onAllSitesDone();
        }
    }

    public void getAllSitesAsync() {
        // Plain fetch: the site list goes straight to the blob and device downloads, with no
        // resource URL step.
        isSyncingSites = false;
        BonjourDiscovery.start(cancellation);
        new SiteSyncSitesDownloader(sitesDownloaderListener, cancellation).getSitesAsync();
    }

    public void syncSitesAsync() {
        // The flag, the discovery start and the site download request all run on the shared
        // executor thread, not on the caller's thread.
        syncExecutor.submit(new Runnable() {
            @Override
            public void run() {
            isSyncingSites = true;
            BonjourDiscovery.start(cancellation);
            new SiteSyncSitesDownloader(sitesDownloaderListener, cancellation).getSitesAsync();
            }
        });
    }

    private void tryUpdateSitesAsync() {
        synchronized (updateSitesLock) {

            // Three gates: every site's devices are downloaded, the blob is done, and the update
            // has not been started yet. Example: 3 sites, counter at 3 and blob done, so the
            // update runs.
            if (nbrOfSitesDownloaded.get() == nbrOfSites && isGetBlobDone
                    && !hasUpdateSitesBeenCalled) {
                // Set as soon as the gate passes, so only one recheck chain is started.
                hasUpdateSitesBeenCalled = true;

                // The first run happens inline, under the lock. While the discovery timeout is
                // positive, the runnable reposts itself on the handler after the recheck delay;
                // once the timeout reaches zero it stops discovery and writes the collected sites
                // to the database.
                new Runnable() {
                    @Override
                    public void run() {
                        AxisLog.d("Blob and all sites are downloaded. Update sites in DB " +
                                "and stop discovery!");

                        // The timeout is computed over the devices of the downloaded sites only.
                        SiteDeviceIterator iterator = new SiteDeviceIterator(updatedSitesList);
                        long timeoutMillis = BonjourDiscovery.timeout(iterator);
                        if (timeoutMillis > 0) {
                            handler.postDelayed(this,
                                    BonjourDiscovery.timeoutRecheck(timeoutMillis));
                        } else {
                            BonjourDiscovery.stop();
                            Map<Site, List<MyAxisCamera>> updatedSitesAndCameras =
                                    toSiteCameraMap(updatedSitesList);
                            // Non-camera devices, device links and certificates are merged across
                            // all sites and deduplicated before the write.
                            new SiteSyncDbTask().updateSitesAsync(updatedSitesAndCameras,
                                    getAllNonCameraDevices(updatedSitesList),
                                    getAllDeviceLinks(updatedSitesList),
                                    getAllCertificates(updatedSitesList), RemoteSitesManager.this);
                        }
                    }
                }.run();
            }
        }
    }

    private void getBlobAndSitesAsync() {
        // This manager serves as both the blob listener and the error listener, so a result
        // arrives in onGetBlobDone or onError.
        new AccWsClient(RemoteAccessManager.getOauthHeaderHelper()).getBlobAsync(
                this, this, cancellation);
        // One device download starts per site, all at once and alongside the blob request; each
        // one reports back through onAllSiteDevicesDownloaded.
        for (Site site : siteInfos) {
            new SiteSyncDevicesDownloader(this, cancellation, site).getSiteDevicesAsync();
        }
    }

    /**
     * Error path: it loads every local camera and non-camera device, waits for discovery over them
     * as the normal path does, then asks for a refresh of all sites, with this manager as the
     * listener.
     */
    private void handleSyncError() {
        error = true;
        // These database reads run on the calling thread, once, before any waiting starts.
        NonCameraDeviceDatabaseReader nonCameraDeviceDatabaseReader =
                new NonCameraDeviceDatabaseReader(AccApplication.getContext().getContentResolver());
        final List<NonCameraDevice> allNonCameraDevices =
                nonCameraDeviceDatabaseReader.getAllNonCameraDevices();
        final List<MyAxisCamera> allMyAxisCameras = MyAxisCamera.getAllOnAllSites();
        new Runnable() {
            @Override
            public void run() {
                SiteDeviceIterator iterator = new SiteDeviceIterator(allMyAxisCameras,
                        allNonCameraDevices);
                long timeoutMillis = BonjourDiscovery.timeout(iterator);
                if (timeoutMillis > 0) {
                    handler.postDelayed(this, BonjourDiscovery.timeoutRecheck(timeoutMillis));
                } else {
                    BonjourDiscovery.stop();
                    SiteSyncDbTask siteSyncDbTask = new SiteSyncDbTask();
                    siteSyncDbTask.updateAllSitesAsync(RemoteSitesManager.this);
                }
            }
        }.run();
    }

    /**
     * Keyed by Site, so two structures whose sites are equal leave only the later camera list in
     * the map.
     */
    private Map<Site, List<MyAxisCamera>> toSiteCameraMap(List<SiteStructure> updatedSitesList) {
        Map<Site, List<MyAxisCamera>> updatedSitesCameraMap = new HashMap<>();
        for (SiteStructure siteStructure : updatedSitesList) {
            updatedSitesCameraMap.put(siteStructure.getSite(), siteStructure.getCameras());
        }
        return updatedSitesCameraMap;
    }

    private List<NonCameraDevice> getAllNonCameraDevices(List<SiteStructure> siteStructures) {
        // The set drops a device that appears in several sites, according to its equals method;
        // the order of the returned list is not defined.
        Set<NonCameraDevice> allNonCameraDevices = new HashSet<>();
        for (SiteStructure siteStructure : siteStructures) {
            allNonCameraDevices.addAll(siteStructure.getNonCameraDevices());
        }
        return new ArrayList<>(allNonCameraDevices);
    }

    private List<DeviceLink> getAllDeviceLinks(List<SiteStructure> siteStructures) {
        Set<DeviceLink> allDeviceLinks = new HashSet<>();
        for (SiteStructure siteStructure : siteStructures) {
            allDeviceLinks.addAll(siteStructure.getDeviceLinks());
        }
        return new ArrayList<>(allDeviceLinks);
    }

    private List<Certificate> getAllCertificates(List<SiteStructure> siteStructures) {
        Set<Certificate> allCertificates = new HashSet<>();
        for (SiteStructure siteStructure : siteStructures) {
            allCertificates.addAll(siteStructure.getCertificates());
            // Certificates listed on the site and certificates derived from its tunnel links go
            // into one set, so duplicates between the two collapse.
            allCertificates.addAll(extractCertificatesFromDeviceLinks(
                    siteStructure.getDeviceLinks()));
        }
        return new ArrayList<>(allCertificates);
    }

    private Set<Certificate> extractCertificatesFromDeviceLinks(List<DeviceLink> deviceLinks) {
        Set<Certificate> certificates = new HashSet<>();
        for (DeviceLink deviceLink : deviceLinks) {
            // Only links whose type string equals the name of the Tunnel constant are inspected;
            // all other link types add nothing.
            if (deviceLink.getType().equals(
                    VideoSourceLinkDatabaseReader.DeviceLinkType.Tunnel.name())) {
                String deviceLinkInfo = deviceLink.getInfo();
                String publicKey = EMPTY_VALUE;
                try {
                    JSONObject deviceLinkInfoJson = new JSONObject(deviceLinkInfo);
                    // Both invalid JSON and a missing PublicKey key throw JSONException; the error
                    // is logged and the loop continues with the next link.
                    publicKey = deviceLinkInfoJson.getString("PublicKey");
                } catch (JSONException e) {
                    AxisLog.e("Faulty deviceLinkInfo for type Tunnel: " + deviceLinkInfo);
                }
                if (!publicKey.isEmpty()) {
                    // The certificate pairs the serial number of the link's non-camera device with
                    // the key read from the link info.
                    certificates.add(new Certificate().serialNumber(deviceLink
                            .getNonCameraDeviceSerialNumber()).publicKey(publicKey));
                }
            }
        }
        return certificates;
    }

}
