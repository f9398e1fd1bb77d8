/*
 * Holds four feature flags (audio, light control, door, PTZ) for one camera video source and tells
 * registered listeners when fresh values arrive. fetchFeatureSupportAsync starts two independent
 * chains. One reads audio, light control and door support from the database on a background
 * thread. The other reads the stored PTZ status and asks the camera only when that read fails or
 * says UNKNOWN, then writes the camera's answer back. Each chain that succeeds notifies listeners
 * on the UI thread, so one fetch can notify twice, in either order. Until a fetch sets them, all
 * getters return false.
 */
package com.dortedex.acc.video.live;

import android.content.ContentResolver;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.analytics.AnalyticsPtz;
import com.dortedex.acc.database.DeviceParamDatabaseReader;
import com.dortedex.acc.device.audio.AudioStatus;
import com.dortedex.acc.device.audio.AudioStatusDatabaseFetcher;
import com.dortedex.acc.device.lightcontrol.LightControlDatabaseFetcher;
import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.device.ptz.PtzStatus;
import com.dortedex.acc.device.ptz.PtzStatusDatabaseFetcher;
import com.dortedex.acc.device.ptz.PtzStatusDatabaseWriter;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.ptz.PtzClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class for fetching current possible features of a live view camera. Currently
 * supported features related to the live view: PTZ, audio, light control and door. Audio, light
 * control and door support are read from the database cache. PTZ support is first read from the
 * database cache and only if the value is unknown, it is requested from the camera.
 */
public class LivePossibleFeatures {

    public interface LiveViewFeaturesListener {

        void onLiveViewFeaturesUpdated();
    }

    /**
     * A copy-on-write list lets listeners be added or cleared while notifyListeners is looping,
     * because the loop walks a snapshot taken when it began.
     */
    private List<LiveViewFeaturesListener> listeners = new CopyOnWriteArrayList<>();

    private final ContentResolver contentResolver;
    private final DeviceParamDatabaseReader deviceParamDatabaseReader;
    private final PtzStatusDatabaseFetcher ptzStatusDatabaseFetcher;
    private final PtzStatusDatabaseWriter ptzStatusDatabaseWriter;

    /**
     * The flags are written from background and continuation threads and read by the getters on
     * any thread; AtomicBoolean makes each write visible to later reads.
     */
    private final AtomicBoolean isAudioEnabled = new AtomicBoolean();
    private final AtomicBoolean isLightControlSupported = new AtomicBoolean();
    private final AtomicBoolean isDoorAvailable = new AtomicBoolean();
    private final AtomicBoolean isPtzSupported = new AtomicBoolean();

    public LivePossibleFeatures(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        this.deviceParamDatabaseReader = new DeviceParamDatabaseReader(contentResolver);
        this.ptzStatusDatabaseFetcher = new PtzStatusDatabaseFetcher(contentResolver);
        this.ptzStatusDatabaseWriter = new PtzStatusDatabaseWriter(contentResolver);
    }

    /**
     * Only the database chain's task is returned, and the PTZ chain runs unobserved, so completion
     * of the returned task says nothing about whether isPtzSupported has been updated yet.
     */
    public Task<Void> fetchFeatureSupportAsync(final int videoSourceIndex,
            final VapixDevice device) {
        fetchPtzSupportAsync(videoSourceIndex, device);
        return fetchFromDbAsync(device.getSerialNumber(), videoSourceIndex);
    }

    private Task<Void> fetchFromDbAsync(final String serialNumber,
                                        final int videoSourceIndex) {

        // The three reads run one after another on the same background thread; if one throws, the
        // later ones are skipped and their flags keep whatever value they had before.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                fetchAudioStatus(serialNumber, videoSourceIndex);
                fetchLightControlSupport(serialNumber);
                fetchDoorSupport(serialNumber);
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // A fault is logged and swallowed, so the returned task still completes normally,
                // but listeners are not notified for that chain.
                if (task.isFaulted()) {
                    AxisLog.e("Failed to fetch parameters from the database.");
                } else {
                    notifyListeners();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void fetchPtzSupportAsync(int videoSourceIndex,
                                      VapixDevice device) {
        // This continuation sees a fault only when the stored-status read and the camera fallback
        // both fail, or when the camera is not asked and the stored read itself faults.
        fetchPtzSupportFromDbOrCameraAsync(videoSourceIndex, device)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        if (task.isFaulted()) {
                            AxisLog.e("Failed to fetch PTZ support status.");
                        } else {
                            notifyListeners();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Adds a listener that will be notified when the live view features have been updated.
     * @param listener The listener to notify.
     */
    public void addListener(LiveViewFeaturesListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Tells if audio transmission is enabled.
     */
    public boolean isAudioEnabled() {
        return isAudioEnabled.get();
    }

    /**
     * Tells if light control is supported.
     */
    public boolean isLightControlSupported() {
        return isLightControlSupported.get();
    }

    /**
     * Tells if door control is supported.
     */
    public boolean isDoorAvailable() {
        return isDoorAvailable.get();
    }

    /**
     * Tells if PTZ is supported.
     */
    public boolean isPtzSupported() {
        return isPtzSupported.get();
    }

    /**
     * A new fetcher is built on each call; any status other than ENABLED, including null, leaves
     * audio marked as disabled.
     */
    private void fetchAudioStatus(String serialNumber, int videoSourceIndex) {
        AudioStatus audioStatus = new AudioStatusDatabaseFetcher(contentResolver)
                .fetchAudioStatus(serialNumber, videoSourceIndex);
        AxisLog.d("Audio status fetched from DB: " + audioStatus);
        this.isAudioEnabled.set(audioStatus == AudioStatus.ENABLED);
    }

    private void fetchLightControlSupport(String serialNumber) {
        boolean isSupported = LightControlDatabaseFetcher
                .isLightControlSupported(contentResolver, serialNumber);
        AxisLog.d("Light control support fetched from DB. Supported: " + isSupported);
        this.isLightControlSupported.set(isSupported);
    }

    private void fetchDoorSupport(String serialNumber) {
        // Only the DOOR_STATION and INTERCOM product types count as having a door; any other type,
        // or null, gives false.
        ProductType productType = deviceParamDatabaseReader.getProductType(serialNumber);
        isDoorAvailable.set(
                productType == ProductType.DOOR_STATION || productType == ProductType.INTERCOM);
    }

    private Task<Void> fetchPtzSupportFromDbOrCameraAsync(final int videoSourceIndex,
                                                          final VapixDevice device) {
        return ptzStatusDatabaseFetcher.fetchPtzStatusAsync(
                device.getSerialNumber(),
                videoSourceIndex)
                .continueWithTask(new Continuation<PtzStatus, Task<PtzStatus>>() {
                    @Override
                    public Task<PtzStatus> then(Task<PtzStatus> task) {
                        // The result is read before the fault check and is used here only for
                        // logging; a faulted read and an UNKNOWN status both fall back to the
                        // camera.
                        PtzStatus status = task.getResult();
                        AxisLog.d("PTZ status fetched from DB: " + status);
                        if (task.isFaulted() || status == PtzStatus.UNKNOWN) {
                            return fetchPtzSupportFromCameraAsync(videoSourceIndex, device);
                        }
                        // A stored SUPPORTED or UNSUPPORTED value is passed on unchanged, so the
                        // camera is not contacted.
                        return task;
                    }
                }).onSuccess(new Continuation<PtzStatus, Void>() {
                    @Override
                    public Void then(Task<PtzStatus> task) {
                        // onSuccess skips this step when the chain faulted, so isPtzSupported
                        // keeps its previous value if neither the database nor the camera gave an
                        // answer.
                        isPtzSupported.set(task.getResult() == PtzStatus.SUPPORTED);
                        return null;
                    }
                });
    }

    private Task<PtzStatus> fetchPtzSupportFromCameraAsync(final int videoSourceIndex,
                                                           final VapixDevice device) {
        // This token source is never cancelled, so the camera request cannot be cancelled from
        // this class.
        CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
        CancellationToken ct = cancellationTokenSource.getToken();

        PtzClient ptzClient = new PtzClient();
        return ptzClient.getInfoAsync(
                videoSourceIndex,
                device,
                ct
        ).onSuccess(new Continuation<Map<String, String>, PtzStatus>() {
            @Override
            public PtzStatus then(Task<Map<String, String>> task) {
                PtzStatus requestedStatus;
                // A non-null info map counts as SUPPORTED and a null map as UNSUPPORTED; a failed
                // request skips this step entirely, so nothing is written to the database and the
                // fault reaches the caller's continuation.
                if (task.getResult() != null) {
                    requestedStatus = PtzStatus.SUPPORTED;
                } else {
                    requestedStatus = PtzStatus.UNSUPPORTED;
                }
                AxisLog.d("PTZ status fetched from camera: " + requestedStatus.name());
                // Save the PTZ support to DB in a background task
                ptzStatusDatabaseWriter.writePtzStatusAsync(
                        requestedStatus,
                        device.getSerialNumber(),
                        videoSourceIndex);
                AnalyticsPtz.logPtzSupport(requestedStatus);
                return requestedStatus;
            }
        });
    }

    /**
     * Both callers invoke this from continuations on Task.UI_THREAD_EXECUTOR, so listeners are
     * always called on the UI thread.
     */
    private void notifyListeners() {
        for (LiveViewFeaturesListener listener : listeners) {
            listener.onLiveViewFeaturesUpdated();
        }
    }

}
