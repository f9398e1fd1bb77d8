/*
 * Wraps a VideoPlayer and a LiveVideoStreamer for door station video. It restarts the live stream
 * after player errors and passes state changes and final errors on to at most one listener each.
 * Construction registers two internal listeners on the player, and startStreamAsync resets the
 * retry counter and starts streaming through the streamer. Each player error may lower the stored
 * resolution setting, then either starts the stream again or, once the counter reaches its limit,
 * is forwarded to the error listener. stopAndRelease detaches the internal listeners and clears
 * the outer ones before stopping.
 */
package com.dortedex.acc.doorstation;

import android.content.Context;

import com.dortedex.acc.doorstation.callhandling.DoorStation;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.acc.video.live.LiveVideoStreamer;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.audio.AudioStreamType;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.VideoView;

class DoorStationVideoPlayer {

    /**
     * Number of restarts allowed after the first start: with 3, the first three errors each cause
     * a restart and the fourth error is reported.
     */
    private static final int MAX_STREAMING_RETRIES = 3;
    /**
     * Reset only by startStreamAsync, so every restart triggered from the error listener counts
     * against one budget per call to startStreamAsync.
     */
    private int nbrOfConnectionRetries = 0;

    interface ErrorListener {
        void onError(VideoPlayerError error);
    }

    interface StateChangeListener {
        void onStateChanged(VideoPlayerState state);
    }

    private SettingsPrefsHelper settingsPrefsHelper;
    private LiveVideoStreamer liveVideoStreamer;
    private VideoPlayer videoPlayer;

    private ErrorListener errorListener;
    private StateChangeListener stateChangeListener;

    /**
     * Builds the player on the given view and a streamer for the door station's camera, with the
     * overlay off and audio as a voice-call stream. Instance field initialisers run before this
     * body, so configureVideoPlayerCallbacks registers non-null listener objects.
     */
    DoorStationVideoPlayer(Context context, VideoView videoView, DoorStation doorStation) {
        settingsPrefsHelper = new SettingsPrefsHelper(context);
        videoPlayer = new VideoPlayer(videoView);
        liveVideoStreamer = new LiveVideoStreamer(videoPlayer, doorStation.toCamera(), doorStation.getPassword(), context)
                .overlayDisabled(true)
                .audioStreamType(AudioStreamType.STREAM_VOICE_CALL);

        configureVideoPlayerCallbacks();
    }

    /**
     * Takes ready-made collaborators instead of building them, then registers the same internal
     * callbacks.
     */
    DoorStationVideoPlayer(
            VideoPlayer videoPlayer,
            LiveVideoStreamer liveVideoStreamer,
            SettingsPrefsHelper settingsPrefsHelper) {

        this.settingsPrefsHelper = settingsPrefsHelper;
        this.videoPlayer = videoPlayer;
        this.liveVideoStreamer = liveVideoStreamer;

        configureVideoPlayerCallbacks();
    }

    /**
     * Resetting here gives each fresh start the full retry budget again.
     */
    void startStreamAsync() {
        nbrOfConnectionRetries = 0;
        startLiveVideoAsync();
    }

    /**
     * Only stops the player; the internal listeners stay registered, so player callbacks still
     * reach this object.
     */
    void stopStreamAsync() {
        videoPlayer.stopStreamAsync();
    }

    /**
     * Holds a single listener; adding another replaces the previous one.
     */
    void addStateChangedListener(StateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * Clears the slot only for the same instance, so a stale listener cannot remove a newer one.
     */
    void removeStateChangedListener(StateChangeListener listener) {
        if(listener == stateChangeListener) {
            stateChangeListener = null;
        }
    }

    void addErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    void removeErrorListener(ErrorListener listener) {
        if(listener == errorListener) {
            errorListener = null;
        }
    }

    VideoPlayerState getState() {
        return videoPlayer.getState();
    }

    void setAudioOn(boolean isEnabled) {
        videoPlayer.setAudioOn(isEnabled);
    }

    /**
     * Detaches and clears the listeners before stopping, so callbacks raised by the stop are
     * neither forwarded nor retried.
     */
    void stopAndRelease() {
        videoPlayer.removeErrorListener(videoPlayerErrorListener);
        videoPlayer.removeStateChangedListener(videoPlayerStateChangedListener);
        stateChangeListener = null;
        errorListener = null;
        stopStreamAsync();
    }

    // ---------------- Private logic ----------------

    private void configureVideoPlayerCallbacks() {
        videoPlayer.addStateChangedListener(videoPlayerStateChangedListener);
        videoPlayer.addErrorListener(videoPlayerErrorListener);
    }

    /**
     * @return true if setting low video resolution succeeded
     */
    private boolean trySetLowVideoResolution() {

        // Returns true only while the stored setting is still high; once it has been lowered,
        // later calls return false.
        if (settingsPrefsHelper.useHighResolution()) {
            settingsPrefsHelper.setUseHighResolution(false);
            AxisLog.d("Switching to use low video resolution");
            return true;
        }
        return false;
    }

    /**
     * Increments before starting, so the log reads 1/3, 2/3 and 3/3 for the three restarts.
     */
    private void retryStream() {
        if (isMaximumRetriesReached()) {
            return;
        }
        nbrOfConnectionRetries++;
        AxisLog.d("Stream restart number: " + nbrOfConnectionRetries + "/" + MAX_STREAMING_RETRIES);
        startLiveVideoAsync();
    }

    private boolean isMaximumRetriesReached() {
        return nbrOfConnectionRetries >= MAX_STREAMING_RETRIES;
    }

    private void startLiveVideoAsync() {
        liveVideoStreamer.startLiveVideoAsync();
    }

    // ---------------- Listeners ----------------

    private final VideoPlayer.StateChangedListener videoPlayerStateChangedListener =
            new VideoPlayer.StateChangedListener() {
        @Override
        public void onStateChanged(VideoPlayerState state) {
            notifyStateChanged(state);
        }
    };

    /**
     * Decides for each error whether to restart or report. For an unhandled error type: counter 0
     * restarts (1), 1 restarts (2), 2 restarts (3), and the fourth error finds 3 and is reported.
     */
    private final VideoPlayer.ErrorListener videoPlayerErrorListener =
            new VideoPlayer.ErrorListener() {
        @Override
        public void onError(VideoPlayerError error) {

            AxisLog.d("Video player error: " + error);

            switch (error) {
                case UNSUPPORTED_MEDIA:
                    // At low resolution an unsupported-media error ends the retries by forcing the
                    // counter to the maximum, so it is reported at once below. If high resolution
                    // was on, the setting is lowered and a normal retry follows.
                    if (!trySetLowVideoResolution()) {
                        nbrOfConnectionRetries = MAX_STREAMING_RETRIES;
                    }
                    break;
                case RENDER_TIMEOUT:
                    // Lowers the resolution if it is still high, but retries either way.
                    trySetLowVideoResolution();
                    break;
                default:
                    // Other errors are only logged here and then retried like the rest.
                    AxisLog.d("Unhandled error " + error);
            }

            // Checked after the switch so that a maximum forced in the unsupported-media case
            // applies to this same error.
            if (isMaximumRetriesReached()) {
                AxisLog.d("Max number of retries reached");
                notifyVideoError(error);
                return;
            }

            retryStream();
        }
    };

    // ---------------- Notifications ----------------

    private void notifyStateChanged(VideoPlayerState state) {
        // Reads the field once, so a removal between the null check and the call cannot cause a
        // null dereference; notifyVideoError does the same.
        StateChangeListener listener = stateChangeListener;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    private void notifyVideoError(VideoPlayerError error) {
        ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(error);
        }
    }
}
