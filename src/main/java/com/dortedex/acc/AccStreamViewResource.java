/*
 * Adapts one Camera to the multiview stream-view contract by turning its connection status into a
 * stream request, a cached snapshot, or an error code for the listener. For a connected camera it
 * builds a low-profile live request asynchronously and loads a snapshot with Picasso from a file
 * named after the serial number and video source. Other statuses map to DISCONNECTED,
 * UNAUTHORIZED, PENDING or FAILED. The cancellation token and snapshot view kept by those calls
 * are what cancelRequests later cancels and clears.
 */
package com.dortedex.acc;

import android.graphics.Bitmap;
import android.widget.ImageView;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.acc.video.live.LiveStreamRequestBuilder;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.multiview.stream.SnapshotRequestError;
import com.dortedex.lib.multiview.stream.SnapshotRequestListener;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamRequestListener;
import com.dortedex.lib.multiview.stream.StreamRequestStatus;
import com.dortedex.lib.multiview.stream.StreamViewAction;
import com.dortedex.lib.multiview.stream.StreamViewConfig;
import com.dortedex.lib.multiview.stream.StreamViewResource;
import com.dortedex.lib.multiview.stream.StreamViewState;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccStreamViewResource implements StreamViewResource {
    /**
     * Also returned as the StreamInfo, and its connection status is read again on every request.
     */
    private final Camera camera;
    private final LiveStreamRequestBuilder liveStreamRequestBuilder;

    /**
     * Replaced on each connected getStreamRequest, so cancelRequests reaches only the latest
     * build.
     */
    private CancellationTokenSource cancellationToken;
    /**
     * Kept by requestSnapshot so cancelRequests can cancel the Picasso load; reset to null after
     * cancelling.
     */
    private ImageView snapshotView;

    public AccStreamViewResource(Camera camera, LiveStreamRequestBuilder liveStreamRequestBuilder) {
        this.camera = camera;
        this.liveStreamRequestBuilder = liveStreamRequestBuilder;
    }

    @Override
    public StreamViewAction getStreamViewAction(VideoPlayerError error) {
        // Every player error gets the default action.
        return StreamViewAction.DEFAULT;
    }

    @Override
    public Integer getDrawableResourceFor(StreamViewState streamViewState) {
        return null;
    }

    @Override
    public void getStreamRequest(final StreamRequestListener streamRequestListener) {
        switch (camera.getConnectionStatus()) {
            case CONNECTED:
                cancellationToken = new CancellationTokenSource();
                // The listener runs on the UI thread; a failed build is reported to it as an
                // error, a cancelled one is not reported.
                liveStreamRequestBuilder.buildRequestAsync(StreamProfileType.LOW, cancellationToken.getToken())
                        .continueWith(new Continuation<StreamRequest, Void>() {
                            @Override
                            public Void then(Task<StreamRequest> task) {
                                if (task.isFaulted()) {
                                    streamRequestListener.onStreamRequestError(StreamRequestStatus.DISCONNECTED);
                                } else if (!task.isCancelled()) {
                                    streamRequestListener.onStreamRequestSuccess(task.getResult());
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                break;

            case DISCONNECTED:
                streamRequestListener.onStreamRequestError(StreamRequestStatus.DISCONNECTED);
                break;

            case INVALID_CREDENTIALS:
                streamRequestListener.onStreamRequestError(StreamRequestStatus.UNAUTHORIZED);
                break;

            case UNKNOWN:
                // An unknown status is reported as pending for streams, while requestSnapshot
                // reports it as failed.
                streamRequestListener.onStreamRequestError(StreamRequestStatus.PENDING);
                break;

            default:
                // Any other status is only logged, and the listener is never called.
                AxisLog.w("Unhandled get stream request case for multiview with status: " + camera.getConnectionStatus());
                break;
        }

    }

    @Override
    public void capturedSnapshot(Bitmap lastFrame) {
        // NOP we don't capture snapshots in ACC
    }

    @Override
    public void requestSnapshot(final ImageView snapshotView, final SnapshotRequestListener snapshotRequestListener) {
        // Stored before the status check, so it is kept even for error statuses or a null view.
        this.snapshotView = snapshotView;

        switch (camera.getConnectionStatus()) {
            case CONNECTED:
                // A null view returns early without calling either listener method.
                if (snapshotView == null) return;
                // Example: serial "ABC" and video source 1 give "ABC_1", which is used both to
                // find the snapshot file and as Picasso's cache key.
                String snapshotId = camera.getSerialNumber() + "_" + camera.getVideoSource();
                SnapshotFileHandler snapshotFileHandler = new SnapshotFileHandler(snapshotView.getContext());

                Picasso.with(snapshotView.getContext())
                        .load(new File(snapshotFileHandler.getAbsolutePathToSnapshot(snapshotId)))
                        .stableKey(snapshotId)
                        .into(snapshotView);

                // Reported as success as soon as the load is queued, without waiting for Picasso
                // to finish or for the file to exist.
                snapshotRequestListener.onSnapshotRequestSuccess();
                break;

            case DISCONNECTED:
                snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.DISCONNECTED);
                break;

            case INVALID_CREDENTIALS:
                snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.UNAUTHORIZED);
                break;

            case UNKNOWN:
                snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.FAILED);
                break;

            default:
                AxisLog.w("Unhandled request snapshot case for multiview with status: " + camera.getConnectionStatus());
                break;
        }

    }

    @Override
    public StreamInfo getStreamInfo() {
        return camera;
    }

    @Override
    public Set<StreamViewConfig> getStreamViewConfig() {
        // A new read-only set is built on every call.
        return Collections.unmodifiableSet(
                new HashSet<>(Arrays.asList(StreamViewConfig.SNAPSHOT, StreamViewConfig.STREAM)));
    }

    @Override
    public void cancelRequests() {
        if (cancellationToken != null) {
            // If the build then ends cancelled, the continuation above calls neither listener
            // method.
            cancellationToken.cancel();
        }

        if (snapshotView != null) {
            Picasso.with(snapshotView.getContext()).cancelRequest(snapshotView);
            // Cleared so a second cancelRequests call does nothing for the view.
            snapshotView = null;
        }
    }
}
