/*
 * Fetches a single still image from a camera and hands it as a Bitmap to a listener.
 * fetchSnapshotAsync first picks a resolution in the background from the stored high or low stream
 * profile, then requests the image through ImageClient, decodes the bytes, and reports the outcome
 * on the given executor, which is the UI thread for the Context constructor. Each call replaces
 * the stored cancellation source, so cleanup cancels only the most recent fetch, and it also
 * clears the listener so a late result is dropped. A null listener means a retrieved bitmap is
 * only logged.
 */
package com.dortedex.acc.doorstation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.image.ImageClient;
import com.dortedex.lib.vapix3.image.SnapshotOptions;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

class DoorStationSnapshotFetcher {

    private final Executor executor;
    private final ImageClient imageClient;
    private final SettingsPrefsHelper settingsPrefsHelper;
    private final StreamProfileDatabaseReader streamProfileDatabaseReader;
    /**
     * Recreated by each fetch; shared with cleanup so the latest fetch can be cancelled.
     */
    private CancellationTokenSource cancellationTokenSource;
    private DoorStationSnapshotListener listener;


    interface DoorStationSnapshotListener {
        void onSnapshotRetrieved(Bitmap snapshot);
    }

    /**
     * Default wiring: the final continuation, including the listener callback, runs on the Bolts
     * UI thread executor.
     */
    DoorStationSnapshotFetcher(Context context) {
        this(new ImageClient(), new SettingsPrefsHelper(context), new StreamProfileDatabaseReader(),
                Task.UI_THREAD_EXECUTOR);
    }

    DoorStationSnapshotFetcher(ImageClient imageClient,
                               SettingsPrefsHelper settingsPrefsHelper,
                               StreamProfileDatabaseReader streamProfileDatabaseReader,
                               Executor executor) {
        this.imageClient = imageClient;
        this.settingsPrefsHelper = settingsPrefsHelper;
        this.streamProfileDatabaseReader = streamProfileDatabaseReader;
        this.executor = executor;
    }

    void setListener(DoorStationSnapshotListener listener) {
        this.listener = listener;
    }

    Task<Void> fetchSnapshotAsync(String cameraAddress, int cameraPort, String cameraSerialNumber,
                                         String cameraUserName, String cameraPassword,
                                         int videoSourceId) {
        // Overwrites any earlier source without cancelling it, so an earlier fetch keeps running
        // unless cleanup ran first.
        this.cancellationTokenSource = new CancellationTokenSource();
        final CancellationToken ct = cancellationTokenSource.getToken();

        final VapixDevice vapixDevice = new VapixDevice(cameraAddress, cameraPort, cameraUserName,
            cameraPassword, cameraSerialNumber);

        // onSuccessTask runs the snapshot request only when building the options succeeded; a
        // fault or cancellation there is passed on to the returned task, and on that path nothing
        // is logged and the listener is not called, since the final continuation is never
        // attached.
        return buildSnapshotOptionsAsync(cameraSerialNumber, videoSourceId)
                .onSuccessTask(new Continuation<SnapshotOptions, Task<Void>>() {
                                   @Override
                                   public Task<Void> then(Task<SnapshotOptions> task) {
                                       SnapshotOptions snapshotOptions = task.getResult();
                                       return fetchSnapshotAsync(vapixDevice, videoSourceId,
                                           snapshotOptions, ct);
                                   }
                               }
                );
    }

    void cleanup() {
        listener = null;
        if (cancellationTokenSource != null) {
            cancellationTokenSource.cancel();
        }
    }

    private Task<SnapshotOptions> buildSnapshotOptionsAsync(final String cameraSerialNumber,
                                                            final int videoSourceId) {
        return Task.callInBackground(new Callable<SnapshotOptions>() {
            @Override
            public SnapshotOptions call() {
                StreamProfileType streamProfileType = settingsPrefsHelper.useHighResolution()
                        ? StreamProfileType.HIGH
                        : StreamProfileType.LOW;

                StreamProfile streamProfile =
                        streamProfileDatabaseReader.fetchStreamProfile(cameraSerialNumber,
                                videoSourceId, streamProfileType);


                // When no profile is stored for this serial number, video source and profile type,
                // the options carry a null resolution.
                Resolution resolution = streamProfile != null ? streamProfile.getResolution() : null;
                return new SnapshotOptions(resolution);
            }
        });
    }

    private Task<Void> fetchSnapshotAsync(final VapixDevice vapixDevice, int videoSourceId,
                                          SnapshotOptions snapshotOptions,
                                          final CancellationToken ct) {
        return imageClient.getSnapshotAsync(vapixDevice, snapshotOptions, videoSourceId, ct)
                .onSuccess(new Continuation<byte[], Bitmap>() {
                    @Override
                    public Bitmap then(Task<byte[]> task) {
                        byte[] imageData = task.getResult();
                        // decodeStream returns null for bytes it cannot decode, which the next
                        // step reports as a failure.
                        return BitmapFactory.decodeStream(new ByteArrayInputStream(imageData));
                    }
                }, ct)
                .continueWith(new Continuation<Bitmap, Void>() {
                    @Override
                    public Void then(Task<Bitmap> task) {
                        // Cancellation is checked first, so a cancelled fetch logs only the cancel
                        // message; a fault or a null bitmap is logged as a failure.
                        Bitmap snapshot = task.getResult();
                        if (task.isCancelled()) {
                            AxisLog.d("Snapshot retrieval cancelled");
                        } else if (task.isFaulted() || snapshot == null) {
                            AxisLog.w("Failed to provide snapshot for camera " +
                                vapixDevice.getSerialNumber());
                        } else {
                            AxisLog.d("Snapshot for serial " + vapixDevice.getSerialNumber() + " successfully retrieved");
                            // The listener may have been cleared by cleanup while the request ran,
                            // so it is checked here on the executor thread.
                            if (listener != null) {
                                listener.onSnapshotRetrieved(snapshot);
                            }
                        }
                        return null;
                    }
                }, executor, ct);
    }
}
