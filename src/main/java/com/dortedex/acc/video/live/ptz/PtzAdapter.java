/*
 * Keeps a PTZ control overlay in step with a video player and its view. The controls are active
 * only while playing and are resized to the video view's bounds on every layout change. The
 * constructor registers this object with both the player and the view, so cleanup must be called
 * to unregister it.
 */
package com.dortedex.acc.video.live.ptz;

import android.view.View;

import com.dortedex.lib.ptz.PtzView;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.VideoView;

public class PtzAdapter implements VideoPlayer.StateChangedListener, View.OnLayoutChangeListener {

    private final VideoPlayer videoPlayer;
    private final PtzView ptzView;
    private final VideoView videoView;

    public PtzAdapter(VideoPlayer videoPlayer, VideoView videoView, PtzView ptzView) {
        this.videoPlayer = videoPlayer;
        this.videoPlayer.addStateChangedListener(this);
        this.ptzView = ptzView;
        this.videoView = videoView;
        this.videoView.addOnLayoutChangeListener(this);
    }

    public void cleanup() {
        videoPlayer.removeStateChangedListener(this);
        videoView.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onStateChanged(VideoPlayerState newState) {
        // Every state other than PLAYING deactivates the controls, including transient ones such
        // as buffering.
        ptzView.setControlViewActive(newState == VideoPlayerState.PLAYING);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the new bounds are forwarded; the old bounds are ignored.
        ptzView.resizeControlView(left, top, right, bottom);
    }
}
