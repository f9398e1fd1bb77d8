/*
 * Shows one camera stream as a tile that layers live video from a VideoPlayer, a snapshot image,
 * and a status overlay for errors and retry countdowns. init must run first to find the child
 * views and create the player; configure then binds a StreamViewResource and starts work, attached
 * and detached decide whether streaming may begin, and deConfigure tears it down. Stream and
 * snapshot requests go through the resource, and its callbacks together with player state and
 * error callbacks mostly end in updateState, which derives icons, text and visibility from the
 * single state field. The resource's StreamViewConfig set decides which features apply, and
 * failures go through retry, which either restarts quickly or shows a countdown whose end calls
 * onTimeToRetry.
 */
package com.dortedex.lib.multiview.stream;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.multiview.R;
import com.dortedex.lib.multiview.analytics.AnalyticsVideoStreamCounter;
import com.dortedex.lib.multiview.analytics.MultiviewAnalyticsManager;
import com.dortedex.lib.multiview.extensions.ImageViewKt;
import com.dortedex.lib.multiview.stream.measurement.StreamMeasurement;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.VideoView;

public class StreamView extends RelativeLayout implements
        StreamRequestListener,
        SnapshotRequestListener,
        VideoPlayer.StateChangedListener,
        VideoPlayer.ErrorListener,
        RetryProgressBar.RetryListener {
    private VideoView videoView;

    private ProgressBar progress;
    private RetryProgressBar retryProgressBar;
    private ImageView snapshot;
    private TextView nameView;

    private ImageView statusIcon;
    private TextView countdownText;
    private RelativeLayout additionalInfoRoot;

    private RelativeLayout statusLayout;
    private TextView statusText;

    /**
     * Starts as PENDING; updateState ignores a change to the current state, so an early PENDING
     * request leaves the views untouched.
     */
    private StreamViewState state = StreamViewState.PENDING;
    private StreamViewResource streamViewResource;
    private StreamViewColors streamViewColors;
    private AdditionalInfoHandler additionalInfoHandler;
    /**
     * Rebuilds the additional info views whenever the handler reports new content.
     */
    private AdditionalInfoHandler.UpdateListener additionalInfoUpdateListener =
            new AdditionalInfoHandler.UpdateListener() {
                @Override
                public void onUpdate() {
                    updateAdditionalInfo();
                }
            };

    private VideoPlayer videoPlayer;

    /**
     * With useQuickRetry set, each of the first MAX_QUICK_RETRIES failures restarts after this
     * delay; for example, failures one to three each restart after 50 ms, and the fourth enters
     * RETRYING with the normal countdown.
     */
    private static final long QUICK_RETRY_DELAY_MS = 50;
    private static final int MAX_QUICK_RETRIES = 3;
    private boolean useQuickRetry = false;
    private int quickRetries = 0;
    /**
     * Countdown length handed to the retry progress bar on entering RETRYING, 5000 ms unless
     * setRetryTimeMillis changes it.
     */
    private int retryTimeMillis = 5 * 1000;

    /**
     * Stays false until attached(); startStream refuses to run while it is false.
     */
    private boolean isAttached;
    private String streamInfoName;
    private StreamMeasurement streamMeasurement;
    private ConnectionInfo connectionInfo;
    private StreamViewDebugOverlay debugOverlay;
    /**
     * Type recorded when playback began, so the STOPPING analytics report the connection actually
     * used; it is cleared once consumed.
     */
    private ConnectionInfo.StreamType streamTypePlaying = null;

    private AnalyticsVideoStreamCounter analyticsVideoStreamCounter = new AnalyticsVideoStreamCounter();

    public StreamView(Context context) {
        super(context);
    }

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Must run after the layout is inflated, because it looks up the children by id, and before
     * configure, which writes to nameView. The player is bound to videoView, and this view
     * registers for its state and error callbacks.
     */
    public void init(StreamViewColors streamViewColors, boolean isAudioOn) {
        this.streamViewColors = streamViewColors;

        videoView = findViewById(R.id.video);
        progress = findViewById(R.id.progress_bar);
        retryProgressBar = findViewById(R.id.retry_progress_bar);
        retryProgressBar.setRetryListener(this);
        
        nameView = findViewById(R.id.name);
        additionalInfoRoot = findViewById(R.id.additionalInfo);
        snapshot = findViewById(R.id.snapshot);

        statusLayout = findViewById(R.id.status_layout);
        statusIcon = findViewById(R.id.status_icon);
        statusText = findViewById(R.id.status_text);
        countdownText = findViewById(R.id.retry_progress_counter_text);

        videoPlayer = new VideoPlayer(videoView);
        videoPlayer.addStateChangedListener(this);
        videoPlayer.addErrorListener(this);
        videoPlayer.setAudioOn(isAudioOn);

        nameView.setTextColor(streamViewColors.getItemNameTextColor());
        // Keeps the shadow radius and offsets from the layout and replaces only the shadow color.
        nameView.setShadowLayer(nameView.getShadowRadius(), nameView.getShadowDx(), nameView.getShadowDy(), streamViewColors.getItemNameTextShadowColor());

        DrawableCompat.setTint(statusIcon.getDrawable(), streamViewColors.getItemErrorTextColor());
        statusText.setTextColor(streamViewColors.getItemErrorTextColor());
        // SRC_IN tints the spinner's shape with the progress color.
        progress.getIndeterminateDrawable().setColorFilter(streamViewColors.getItemProgressColor(), PorterDuff.Mode.SRC_IN);
        retryProgressBar.setColors(streamViewColors.getItemProgressColor(), streamViewColors.getItemErrorTextColor());
        countdownText.setTextColor(streamViewColors.getItemErrorTextColor());


        statusLayout.setBackgroundColor(streamViewColors.getItemBackgroundColor());
        setBackgroundColor(streamViewColors.getItemBackgroundColor());
    }

    public void configure(StreamViewResource streamViewResource) {
        nameView.setText(streamViewResource.getStreamInfo().getName());

        AxisLog.v("Configure: " + streamInfoName);
        this.streamViewResource = streamViewResource;
        // A fresh measurement per configuration keeps loading and play timings from mixing across
        // streams.
        this.streamMeasurement = new StreamMeasurement();
        debugOverlay = StreamViewDebugOverlay.create(this, isConfigured(StreamViewConfig.DEBUG_OVERLAY), debugOverlay);
        streamInfoName = streamViewResource.getStreamInfo().getName();
        additionalInfoHandler = streamViewResource.getStreamInfo().getAdditionalInfoHandler();

        // The handler is optional; without one the additional info area stays empty.
        if (additionalInfoHandler != null) {
            additionalInfoHandler.configure();
            additionalInfoHandler.setUpdateListener(additionalInfoUpdateListener);
            updateAdditionalInfo();
        }

        // Streaming only begins here if the view is already attached; otherwise attached() starts
        // it later.
        start();
    }

    /**
     * Requires an earlier configure, since the resource is dereferenced. PENDING is set first and
     * stopStream runs while the resource is still set, because stopStream returns early once the
     * resource is null.
     */
    public void deConfigure() {
        AxisLog.v("DeConfigure: " + streamInfoName);
        updateState(StreamViewState.PENDING);
        stopStream();
        videoView.resetTexture();
        streamViewResource.cancelRequests();
        streamViewResource = null;
        nameView.setText("");
        if (additionalInfoHandler != null) {
            additionalInfoHandler.deConfigure();
            additionalInfoHandler = null;
        }
        additionalInfoRoot.removeAllViews();
        snapshot.setImageDrawable(null);
    }

    /**
     * Resetting to PENDING matters because startStream refuses to run from STARTING or PLAYING.
     */
    public void attached() {
        AxisLog.v("Attached: " + streamInfoName);
        isAttached = true;
        updateState(StreamViewState.PENDING);
        start();
    }

    public void detached() {
        AxisLog.v("Detached: " + streamInfoName);
        isAttached = false;
        // Stopping the timer keeps a running countdown from firing onTimeToRetry after the view
        // leaves the screen.
        retryProgressBar.stopTimer();
        stopStream();
        streamViewResource.cancelRequests();
    }

    public void setAudioOn(boolean on) {
        if (videoPlayer != null) {
            videoPlayer.setAudioOn(on);
        }
    }

    public void setUseQuickRetry(boolean useQuickRetry) {
        this.useQuickRetry = useQuickRetry;
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public void setRetryTimeMillis(int retryTimeMillis) {
        this.retryTimeMillis = retryTimeMillis;
    }

    public AnalyticsVideoStreamCounter getVideoStreamCountAnalytics() {
        return analyticsVideoStreamCounter;
    }

    @Override
    public void onStreamRequestSuccess(StreamRequest streamRequest) {
        // Only start playback while starting or showing a snapshot
        if (state == StreamViewState.STARTING || state == StreamViewState.SNAPSHOT_IMAGE) {
            AxisLog.v("Start video player async: " + streamInfoName);
            // The outcome of playback arrives later through onStateChanged and onError.
            videoPlayer.startStreamAsync(streamRequest);
        }
    }

    /**
     * Maps each request failure to a display state; UNSUPPORTED_QUALITY shares the
     * UNSUPPORTED_MEDIA state, and any other status is handled by retry.
     */
    @Override
    public void onStreamRequestError(StreamRequestStatus error) {
        switch (error) {
            case DISCONNECTED: {
                updateState(StreamViewState.DISCONNECTED);
                break;
            }
            case DISABLED: {
                updateState(StreamViewState.DISABLED);
                break;
            }
            case UNAUTHORIZED: {
                updateState(StreamViewState.UNAUTHORIZED);
                break;
            }
            case PENDING: {
                updateState(StreamViewState.PENDING);
                break;
            }
            case UNSUPPORTED_MEDIA: {
                updateState(StreamViewState.UNSUPPORTED_MEDIA);
                break;
            }
            case UNSUPPORTED_QUALITY: {
                updateState(StreamViewState.UNSUPPORTED_MEDIA);
                break;
            }
            default: {
                retry();
                break;
            }
        }
    }

    @Override
    public void onSnapshotRequestSuccess() {
        // For snapshot-only configurations the image is always shown; with streaming it is shown
        // unless video is already playing, so it never covers live video.
        if (!isConfigured(StreamViewConfig.STREAM) || state != StreamViewState.PLAYING) {
            updateState(StreamViewState.SNAPSHOT_IMAGE);
        }
    }

    @Override
    public void onSnapshotRequestError(SnapshotRequestError error) {
        // With streaming configured, the stream request reports connection problems itself. Error
        // values not listed below leave the state unchanged.
        if (isConfigured(StreamViewConfig.STREAM)) {
            return;
        }

        switch (error) {
            case DISCONNECTED: {
                updateState(StreamViewState.DISCONNECTED);
                break;
            }
            case UNAUTHORIZED: {
                updateState(StreamViewState.UNAUTHORIZED);
                break;
            }
        }
    }

    @Override
    public void onStateChanged(VideoPlayerState state) {
        switch (state) {
            case PLAYING: {
                updateState(StreamViewState.PLAYING);
                ConnectionInfo.StreamType streamType = getStreamType();
                colorStream(streamType);
                streamMeasurement.stopMeasure(StreamMeasurement.MeasureType.STREAM_LOADING_TIME);
                streamMeasurement.startMeasure(StreamMeasurement.MeasureType.STREAM_PLAY_TIME);
                // Feeds the just-stopped loading duration into RollingAverage under the stream
                // name.
                RollingAverage.add(streamMeasurement.getDurationMillis(StreamMeasurement.MeasureType.STREAM_LOADING_TIME), streamInfoName);
                streamTypePlaying = streamType;
                analyticsVideoStreamCounter.increaseSuccessfulStreamStarts();
                break;
            }

            case STOPPING: {
                streamMeasurement.stopMeasure(StreamMeasurement.MeasureType.STREAM_PLAY_TIME);

                boolean isMeasurementValid = streamMeasurement.hasValidMeasurements(StreamMeasurement.MeasureType.STREAM_LOADING_TIME, StreamMeasurement.MeasureType.STREAM_PLAY_TIME);

                // The STOPPING callback can arrive after deConfigure has cleared the resource, in
                // which case nothing is logged.
                if (streamViewResource == null) {
                    AxisLog.w("Could not log to analytics, streamViewResource was null.");
                    break;
                }

                // Logs complete sessions and sessions that ended with a player error. The
                // retry-attempt counter is reset only after a valid measured session, so failed
                // attempts keep adding up across restarts.
                if (isMeasurementValid || videoPlayer.getError() != null) {
                    if (streamTypePlaying != null) {
                        streamMeasurement.setStreamType(streamTypePlaying);
                        streamTypePlaying = null;
                    } else {
                        streamMeasurement.setStreamType(getStreamType());
                    }
                    
                    MultiviewAnalyticsManager.INSTANCE.getMultiviewAnalytics().logVideoInfo(
                            streamViewResource.getStreamInfo(),
                            streamMeasurement.collectMeasurements(true, true),
                            videoPlayer.getError(),
                            streamMeasurement.getStreamType(),
                            analyticsVideoStreamCounter.getCurrentStreamStartRetryAttempts()
                    );

                    if (isMeasurementValid) {
                        analyticsVideoStreamCounter.resetCurrentStreamStartRetryAttempts();
                    }
                }
                break;
            }

            case STOPPED: {
                // Only a stream that reached its end is restarted; other stop reasons leave the
                // view as it is.
                if (videoPlayer.getStreamStopReason() == VideoPlayer.StreamStopReason.END_REACHED) {
                    retry();
                }
                break;
            }
        }
    }

    @Override
    public void onError(VideoPlayerError error) {
        // Errors consumed by the configured error handling skip the generic retry.
        if (handleError(error)) {
            return;
        }

        AxisLog.e("VideoPlayer error: " + error + " " + streamInfoName);
        retry();
    }

    /**
     * When capture is true and the stream is playing, refreshes the snapshot from the last video
     * frame first; otherwise it returns the image view with whatever it already holds.
     */
    public ImageView getSnapshotImageView(boolean capture) {
        if (capture && isConfigured(StreamViewConfig.STREAM) && videoView != null && videoPlayer != null && videoPlayer.getState() == VideoPlayerState.PLAYING) {
            snapshot.setImageBitmap(videoView.takeSnapshotFromLastFrame());
        }
        return snapshot;
    }

    private void retry() {
        // Example: with quick retry on and two quick retries already used, this failure becomes
        // the third, which is the last quick one; later failures fall through to RETRYING.
        if (useQuickRetry && quickRetries < MAX_QUICK_RETRIES) {
            quickRetries++;
            // startStream returns early while the state is STARTING or PLAYING, so drop to PENDING
            // before the restart is scheduled.
            updateState(StreamViewState.PENDING);
            // After 50 ms onTimeToRetry calls startStream, which proceeds because the state is now
            // PENDING.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    AxisLog.v("Quick retry #" + quickRetries);
                    onTimeToRetry();
                }
            }, QUICK_RETRY_DELAY_MS);
            return;
        }

        AxisLog.d("Retrying");
        updateState(StreamViewState.RETRYING);
    }

    @Override
    public void onTimeToRetry() {
        startStream();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Fade status texts if it intersects view name
        statusText.setAlpha(doViewsIntersect(nameView, statusText) ? 0 : 1);
    }

    /**
     * Clears the old views before the handler inserts new ones, so repeated updates do not stack
     * content.
     */
    private void updateAdditionalInfo() {
        additionalInfoRoot.removeAllViews();

        if (additionalInfoHandler != null) {
            additionalInfoHandler.putViewInto(additionalInfoRoot);
        }
    }

    /**
     * Returns true when the error has been handled here. Because isConfigured is false with no
     * resource, the resource is non-null past the first check. RESTART restarts right away,
     * bypassing the quick retry count and the countdown.
     */
    private boolean handleError(VideoPlayerError error) {
        if (!isConfigured(StreamViewConfig.ERROR_HANDLING)) {
            return false;
        }

        StreamViewAction action = streamViewResource.getStreamViewAction(error);
        switch (action) {
            case RESTART: {
                updateState(StreamViewState.PENDING);
                startStream();
                return true;
            }
            case DEFAULT:
            default: {
                return false;
            }
        }
    }

    private void start() {
        // startStream runs first, so a stream that is starting is already in STARTING before
        // getSnapshot adjusts the snapshot.
        startStream();
        getSnapshot();
    }

    private void startStream() {
        // Skips the start when detached, already starting or playing, unconfigured, or configured
        // without streaming.
        if (!isAttached || state == StreamViewState.STARTING || state == StreamViewState.PLAYING || streamViewResource == null || !isConfigured(StreamViewConfig.STREAM)) {
            return;
        }

        // Loading time runs from here until the player reports PLAYING.
        streamMeasurement.startMeasure(StreamMeasurement.MeasureType.STREAM_LOADING_TIME);
        updateState(StreamViewState.STARTING);
        // The result comes back through onStreamRequestSuccess or onStreamRequestError.
        streamViewResource.getStreamRequest(this);
    }

    private void stopStream() {
        if (streamViewResource == null || !isConfigured(StreamViewConfig.STREAM)) {
            return;
        }

        // The last frame is taken before the player is stopped, while it is still on the video
        // view, and is handed to the resource.
        if (isConfigured(StreamViewConfig.CAPTURE_SNAPSHOT_FROM_VIDEOPLAYER) && videoPlayer.getState() == VideoPlayerState.PLAYING) {
            streamViewResource.capturedSnapshot(videoView.takeSnapshotFromLastFrame());
        }

        streamViewResource.cancelRequests();
        videoPlayer.stopStreamAsync();
    }

    private void getSnapshot() {
        if (streamViewResource == null || !isConfigured(StreamViewConfig.SNAPSHOT)) {
            return;
        }

        // With streaming, the snapshot is dimmed to serve as a backdrop under loading video; in
        // snapshot-only mode a placeholder icon shows until the image arrives.
        if (isConfigured(StreamViewConfig.STREAM)) {
            snapshot.setAlpha(streamViewColors.getSnapshotAlpha());
        } else {
            updateState(StreamViewState.SNAPSHOT_PLACEHOLDER);
        }

        // The request is posted to run later, so it checks the resource again, because deConfigure
        // may have cleared it in the meantime.
        post(new Runnable() {
            @Override
            public void run() {
                if (streamViewResource != null) {
                    streamViewResource.requestSnapshot(snapshot, StreamView.this);
                }
            }
        });

    }

    /**
     * With no resource bound, every feature check is false.
     */
    private boolean isConfigured(StreamViewConfig config) {
        if (streamViewResource == null) {
            return false;
        }

        return streamViewResource.getStreamViewConfig().contains(config);
    }

    private void updateState(StreamViewState newState) {
        // Leaving out repeated changes makes side effects run once per entry; for example,
        // RETRYING counts one retry attempt and starts one timer.
        if (newState == state) {
            return;
        }

        StreamViewDebugOverlay.updateState(debugOverlay, newState);
        // State changed
        state = newState;

        AxisLog.v("State changed to: " + newState + " for camera: " + streamInfoName);

        // Icons and Text + related
        switch (state) {
            case DISCONNECTED: {
                ImageViewKt.setImageDrawableResourceFor(statusIcon, streamViewResource, state, R.drawable.ic_disconnected);
                DrawableCompat.setTint(statusIcon.getDrawable(), streamViewColors.getItemErrorTextColor());
                statusText.setText(getResources().getString(R.string.error_camera_disconnected));
                break;
            }
            case DISABLED: {
                ImageViewKt.setImageDrawableResourceFor(statusIcon, streamViewResource, state, R.drawable.ic_disabled);
                DrawableCompat.setTint(statusIcon.getDrawable(), streamViewColors.getItemErrorTextColor());
                statusText.setText(getResources().getString(R.string.error_camera_disabled));
                break;
            }
            case SNAPSHOT_PLACEHOLDER: {
                ImageViewKt.setImageDrawableResourceFor(statusIcon, streamViewResource, state, R.drawable.ic_snapshot_placeholder);
                DrawableCompat.setTint(statusIcon.getDrawable(), streamViewColors.getItemErrorTextColor());
                statusText.setText("");
                break;
            }
            case UNAUTHORIZED: {
                ImageViewKt.setImageDrawableResourceFor(statusIcon, streamViewResource, state, R.drawable.ic_invalid_credentials);
                DrawableCompat.setTint(statusIcon.getDrawable(), streamViewColors.getItemErrorTextColor());
                statusText.setText(getResources().getString(R.string.error_invalid_credentials));
                break;
            }
            case UNSUPPORTED_MEDIA: {
                ImageViewKt.setImageDrawableResourceFor(statusIcon, streamViewResource, state, R.drawable.ic_warning);
                DrawableCompat.setTint(statusIcon.getDrawable(), streamViewColors.getItemErrorTextColor());
                statusText.setText(getResources().getString(R.string.error_unsupported_media));
                break;
            }
            // Each entry into RETRYING counts one start-retry attempt for analytics and starts the
            // countdown that later calls onTimeToRetry.
            case RETRYING: {
                ImageViewKt.setImageDrawableResourceFor(statusIcon, streamViewResource, state, null);

                analyticsVideoStreamCounter.increaseCurrentStreamStartRetryAttempts();

                retryProgressBar.startRetryTimer(retryTimeMillis);
                statusText.setText(getResources().getText(R.string.error_until_retry));
                break;
            }
            // States without their own case clear the text and stop any countdown.
            default: {
                statusText.setText("");
                retryProgressBar.stopTimer();
                break;
            }
        }

        // The status layer covers the tile in every state except PLAYING.
        statusLayout.setVisibility(invisibleWhen(StreamViewState.PLAYING));
        statusIcon.setVisibility(visibleWhen(true, StreamViewState.UNAUTHORIZED, StreamViewState.DISCONNECTED, StreamViewState.DISABLED, StreamViewState.UNSUPPORTED_MEDIA, StreamViewState.SNAPSHOT_PLACEHOLDER));
        // A spinner sits over the snapshot while video is pending or loading, but only when
        // streaming is configured.
        progress.setVisibility(visibleWhen(isConfigured(StreamViewConfig.STREAM), StreamViewState.STARTING, StreamViewState.PENDING, StreamViewState.SNAPSHOT_IMAGE));
        snapshot.setVisibility(visibleWhen(isConfigured(StreamViewConfig.SNAPSHOT), StreamViewState.STARTING, StreamViewState.PENDING, StreamViewState.SNAPSHOT_IMAGE));

        retryProgressBar.setVisibility(visibleWhen(isConfigured(StreamViewConfig.STREAM), StreamViewState.RETRYING));
    }

    /**
     * Returns INVISIBLE, which keeps layout space, when the feature is off or the current state is
     * not listed; for example, visibleWhen(true, RETRYING) while in PENDING gives INVISIBLE.
     */
    private int visibleWhen(boolean support, StreamViewState... states) {
        if (!support) {
            return INVISIBLE;
        }

        for (StreamViewState state : states) {
            if (this.state == state) {
                return RelativeLayout.VISIBLE;
            }
        }
        return INVISIBLE;
    }

    /**
     * Opposite of visibleWhen without a feature flag: visible unless the current state is listed.
     */
    private int invisibleWhen(StreamViewState... states) {
        for (StreamViewState state : states) {
            if (this.state == state) {
                return INVISIBLE;
            }
        }
        return RelativeLayout.VISIBLE;
    }

    /**
     * Compares screen positions with measured sizes. Rect.intersect is false for rectangles that
     * only share an edge: a name spanning x 0 to 100 and status text spanning 100 to 200 do not
     * intersect.
     */
    private boolean doViewsIntersect(View one, View two) {
        final int[] onePos = new int[2];
        final int[] twoPos = new int[2];

        one.getLocationOnScreen(onePos);
        two.getLocationOnScreen(twoPos);

        Rect oneRect = new Rect(
                onePos[0],
                onePos[1],
                onePos[0] + one.getMeasuredWidth(),
                onePos[1] + one.getMeasuredHeight());
        Rect twoRect = new Rect(
                twoPos[0],
                twoPos[1],
                twoPos[0] + two.getMeasuredWidth(),
                twoPos[1] + two.getMeasuredHeight());

        return oneRect.intersect(twoRect);
    }

    private void colorStream(ConnectionInfo.StreamType currentStreamType) {
        // Connection coloring applies only when CONNECTION_STATUS_DEBUG_ENABLED is configured; an
        // unknown type or a type not listed leaves the name color unchanged.
        if (currentStreamType == null || !isConfigured(StreamViewConfig.CONNECTION_STATUS_DEBUG_ENABLED)) {
            return;
        }

        switch (currentStreamType) {
            case P2P: {
                nameView.setTextColor(getResources().getColor(R.color.axis_green));
                break;
            }
            case TURN: {
                nameView.setTextColor(getResources().getColor(R.color.axis_red));
                break;
            }
            case LOCAL: {
                nameView.setTextColor(getResources().getColor(R.color.axis_blue_4));
                break;
            }
            case OFFLINE_LOCAL: {
                nameView.setTextColor(getResources().getColor(R.color.offline_local_text));
                break;
            }
        }
    }

    /**
     * Returns null when either the connection info or the resource is missing; colorStream then
     * skips coloring.
     */
    private ConnectionInfo.StreamType getStreamType() {
        if (connectionInfo != null && streamViewResource != null) {
            return connectionInfo.getStreamType(streamViewResource.getStreamInfo());
        }

        return null;
    }
}
