/*
 * Downloads snapshots from connected camera video sources in the background, saves each one to a
 * file and tells the host activity once per saved snapshot. For each source,
 * downloadSnapshotsAsync chains three steps: ImageClient.getSnapshotAsync, then
 * SaveSnapshotToFileContinuation only on success, then handleSnapshotResultContinuation on the UI
 * thread. One CancellationTokenSource is shared by all downloads until it is cancelled, either by
 * cancel() or by onDestroy. The host activity must implement SnapshotsFragmentListener.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.image.ImageClient;
import com.dortedex.lib.vapix3.image.SnapshotOptions;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.PasswordAuthentication;
import java.util.List;

public class SnapshotsFragment extends Fragment {

    public static final String FRAGMENT_TAG = "SNAPSHOTS_FRAGMENT";

    private CancellationTokenSource cancellationTokenSource;

    private SnapshotsFragmentListener fragmentListener;

    public interface SnapshotsFragmentListener {
        void onSnapshotSavedToFile();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained so the instance and its shared token source survive activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            fragmentListener = (SnapshotsFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SnapshotsFragmentListener");
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending downloads before the fragment is destroyed.
        cancel();
        super.onDestroy();
    }

    public void downloadSnapshotsAsync(List<UiVideoSource> devices, boolean replaceOldSnapshot) {
        // The token source is shared by all calls until it is cancelled, so cancel() acts on every
        // pending download.
        if (cancellationTokenSource == null || cancellationTokenSource.isCancellationRequested()) {
            cancellationTokenSource = new CancellationTokenSource();
        }

        // One client serves every download started by this call.
        ImageClient imageClient = new ImageClient();
        for (UiVideoSource uiVideoSource : devices) {
            SetupDeviceConfiguration device = uiVideoSource.getSetupDeviceConfiguration();
            DeviceInfo deviceInfo = device.getDeviceInfo();
            VideoSourceInfo videoSource = uiVideoSource.getVideoSourceInfo();
            PasswordAuthentication credentials = deviceInfo.getCredentials();

            // A source is skipped when its device is not CONNECTED. It is also skipped when
            // replaceOldSnapshot is false and the device already marks a snapshot for it; with
            // replaceOldSnapshot true, existing snapshots are fetched again.
            if (deviceInfo.getConnectionStatus() == ConnectionStatus.CONNECTED &&
                    (replaceOldSnapshot || !device.doesSnapshotExistsFor(videoSource))) {

                VapixDevice vapixDevice = new VapixDevice(deviceInfo.getAddress().getAddress().getHostAddress(),
                        deviceInfo.getAddress().getPort(),
                        credentials.getUserName(),
                        new String(credentials.getPassword()),
                        deviceInfo.getSerialNumber());

                AxisLog.d("Starting snapshot download for: " + uiVideoSource.getVideoSourceName());
                // A failed or cancelled download skips the save step, and that state carries on to
                // the final continuation, which then does not notify.
                imageClient.getSnapshotAsync(vapixDevice, new SnapshotOptions(), videoSource.getIndex(), cancellationTokenSource.getToken())
                        .onSuccess(new SaveSnapshotToFileContinuation(device, videoSource))
                        .continueWith(handleSnapshotResultContinuation, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    public void cancel() {
        AxisLog.v("Canceling snapshots download!");

        // Before the first download there is no token source, so there is nothing to cancel.
        if (cancellationTokenSource != null) {
            cancellationTokenSource.cancel();
        }
    }

    /**
     * Runs on the UI thread because of Task.UI_THREAD_EXECUTOR, so the listener is always called
     * there.
     */
    private Continuation<Void, Void> handleSnapshotResultContinuation = new Continuation<Void, Void>() {
        @Override
        public Void then(Task<Void> task) throws Exception {
            // The listener is called once for each source whose chain did not fault or get cancelled.
            if (!task.isFaulted() && !task.isCancelled()) {
                fragmentListener.onSnapshotSavedToFile();
            }

            return null;
        }
    };

    /**
     * Holds the device and video source of one download so the saved file and the snapshot flag go
     * to the right source.
     */
    private class SaveSnapshotToFileContinuation implements Continuation<byte[], Void> {
        private final SetupDeviceConfiguration deviceConfig;
        private final VideoSourceInfo videoSource;

        public SaveSnapshotToFileContinuation(SetupDeviceConfiguration deviceConfig, VideoSourceInfo videoSource) {
            this.deviceConfig = deviceConfig;
            this.videoSource = videoSource;
        }

        @Override
        public Void then(Task<byte[]> task) {
            // The same id names both the cached file that is invalidated and the file that is
            // written.
            String videoSourceId = new UiVideoSource(deviceConfig, videoSource).getVideoSourceId();
            // Picasso's cache entry for the snapshot path is invalidated before the file is
            // overwritten, so later loads read the new image.
            Picasso.with(getActivity()).invalidate(new File(new SnapshotFileHandler(getActivity()).getAbsolutePathToSnapshot(videoSourceId)));
            new SnapshotFileHandler(getActivity()).saveSnapshotToFile(videoSourceId, new ByteArrayInputStream(task.getResult()));
            AxisLog.d("Snapshot saved for video source: " + videoSourceId);
            // Marks the source as having a snapshot, so later calls with replaceOldSnapshot false
            // skip it. If any step here throws, the chained task faults and the listener is not
            // called for this source.
            deviceConfig.setSnapshotExistsFor(videoSource);
            return null;
        }
    }
}
