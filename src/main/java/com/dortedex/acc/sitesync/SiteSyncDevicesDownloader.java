/*
 * Fetches one site's detail from the remote service and turns it into a SiteStructure for the
 * listener. A background Bolts task does the request. An onSuccess step then converts video
 * sources to cameras, collects device links, certificates and non-camera devices, and stores the
 * camera count on the site. A second onSuccess step, run on the callback executor, hands the
 * structure to the listener. A final continueWith on the same executor reports faults from any
 * step, and the shared TaskCancellation is checked at every step so that a cancelled run reports
 * neither success nor error.
 */
package com.dortedex.acc.sitesync;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteDetailResponse;
import com.dortedex.acc.sitesync.rest.autogen.model.VideoSourceDetail;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class SiteSyncDevicesDownloader {

    private final SiteSyncClient siteSyncClient;
    private final Executor callbackExecutor;
    private final SiteSyncDevicesDownloaderListener listener;
    private final TaskCancellation cancellation;
    private final Site site;

    SiteSyncDevicesDownloader(final SiteSyncDevicesDownloaderListener listener,
                              final TaskCancellation cancellation,
                              final Site site) {
        // The default wiring posts listener callbacks to the UI thread through the Bolts UI
        // executor.
        this(new SiteSyncClient(), Task.UI_THREAD_EXECUTOR, listener, cancellation, site);
    }

    /**
     * Lets a caller supply the client and the callback executor, for example a direct executor so
     * that callbacks run synchronously.
     */
    SiteSyncDevicesDownloader(final SiteSyncClient siteSyncClient,
                              final Executor callbackExecutor,
                              final SiteSyncDevicesDownloaderListener listener,
                              final TaskCancellation cancellation,
                              final Site site) {
        this.siteSyncClient = siteSyncClient;
        this.callbackExecutor = callbackExecutor;
        this.listener = listener;
        this.cancellation = cancellation;
        this.site = site;
    }

    /**
     * Returns at once. The result arrives later through onAllSiteDevicesDownloaded or onError, and
     * nothing is returned to wait on.
     */
    void getSiteDevicesAsync() {
        final String siteId = site.getSiteId();
        AxisLog.d("Get site with id " + siteId + " from remote");
        Task.callInBackground(new Callable<SiteDetailResponse>() {
            @Override
            public SiteDetailResponse call() throws SiteSyncException {
                // Any exception thrown here faults the task, so both onSuccess steps are skipped
                // and only the final continuation runs.
                return siteSyncClient.getSite(siteId);
            }
        }).onSuccess(new Continuation<SiteDetailResponse, SiteStructure>() {
            @Override
            public SiteStructure then(Task<SiteDetailResponse> task) {
                if (cancellation.isCancelled()) {
                    // A null result is passed on, and the next step checks cancellation again
                    // before it reads the result.
                    return null;
                }
                AxisLog.d("Site with id " + siteId + " successfully downloaded");
                SiteDetailResponse siteDetail = task.getResult();
                List<VideoSourceDetail> videoSources = siteDetail.getVideoSourceList();
                // Video sources that the builder rejects are dropped. For example, 5 sources with
                // one rejected give 4 cameras, and the camera count stored below becomes 4.
                List<MyAxisCamera> myAxisCameras = toMyAxisCameras(videoSources);
                // Links are collected from every video source, including any whose camera was
                // rejected above.
                List<DeviceLink> deviceLinks = getDeviceLinksForVideoSources(videoSources);
                List<Certificate> certificates = siteDetail.getCertificateList();
                List<NonCameraDevice> nonCameraDevices = toSiteDevice(siteDetail.getNonCameraDeviceList());
                // Mutates the Site passed to the constructor before the listener sees it, so the
                // caller's object changes too.
                site.setCameraCount(myAxisCameras.size());
                return new SiteStructure(site, myAxisCameras, nonCameraDevices, deviceLinks, certificates);
            }
        }).onSuccess(new Continuation<SiteStructure, Void>() {
            @Override
            public Void then(Task<SiteStructure> task) {
                if (cancellation.isCancelled()) {
                    AxisLog.d("Get site request for id " + siteId + " was cancelled");
                    return null;
                }
                SiteStructure siteStructure = task.getResult();
                AxisLog.d("Camera count updated to " + siteStructure.getCameras().size()
                        + " for site: " + site.getSiteId());
                AxisLog.d("Number of non-camera devices found: " + siteStructure.getNonCameraDevices().size()
                        + " for site: " + site.getSiteId());
                // An exception thrown by the listener faults this task and is reported through
                // onError by the last step.
                listener.onAllSiteDevicesDownloaded(siteStructure);
                return null;
            }
        }, callbackExecutor).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Cancellation also silences errors, so a cancelled run ends with no callback at
                // all.
                if (cancellation.isCancelled()) {
                    // Let the SiteSyncDevicesDownloaderListener continuation onSuccess handle the cancel
                    return null;
                }
                // Covers faults from the request, from the conversion step and from the success
                // callback.
                if (task.isFaulted()) {
                    AxisLog.e("Get site request for id " + siteId + " failed", task.getError());
                    listener.onError();
                }
                return null;
            }
        }, callbackExecutor);
    }

    /**
     * Each camera is built separately, so an IllegalArgumentException for one source is logged and
     * skipped instead of failing the whole download.
     */
    private List<MyAxisCamera> toMyAxisCameras(final List<VideoSourceDetail> videoSources) {
        final List<MyAxisCamera> myAxisCameras = new ArrayList<>();
        for (int i = 0; i < videoSources.size(); ++i) {
            try {
                myAxisCameras.add(new MyAxisCamera.Builder()
                        .fromRestSiteApiCamera(videoSources.get(i))
                        .site(site)
                        .build());
            } catch (IllegalArgumentException exception) {
                AxisLog.e("Invalid camera received from remote site sync service: ", exception);
            }
        }
        return myAxisCameras;
    }

    /**
     * Flattens the per-source link lists in source order and skips sources whose list is null.
     */
    private List<DeviceLink> getDeviceLinksForVideoSources(final List<VideoSourceDetail> siteVideoSources) {
        final List<DeviceLink> allDeviceLinks = new ArrayList<>();
        for (VideoSourceDetail videoSource : siteVideoSources) {
            List<DeviceLink> deviceLinks = videoSource.getDeviceLinkList();
            if (deviceLinks != null) {
                allDeviceLinks.addAll(deviceLinks);
            }
        }
        return allDeviceLinks;
    }

    /**
     * Converts each REST model device to the app's NonCameraDevice one to one, so an empty input
     * gives an empty list.
     */
    private List<NonCameraDevice> toSiteDevice(final List<com.dortedex.acc.sitesync.rest.autogen.model.NonCameraDevice> nonCameraDevices) {
        final List<NonCameraDevice> convertedNonCameraDevices = new ArrayList<>();
        for (com.dortedex.acc.sitesync.rest.autogen.model.NonCameraDevice nonCameraDevice : nonCameraDevices) {
            convertedNonCameraDevices.add(new NonCameraDevice(nonCameraDevice));
        }

        return convertedNonCameraDevices;
    }

    /**
     * Receives either onAllSiteDevicesDownloaded or onError, the latter inherited from
     * ErrorListener, and only when the run was not cancelled.
     */
    public interface SiteSyncDevicesDownloaderListener extends ErrorListener {
        void onAllSiteDevicesDownloaded(SiteStructure siteStructure);
    }
}
