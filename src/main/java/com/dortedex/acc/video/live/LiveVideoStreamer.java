/*
 * Starts live video on a VideoPlayer: it builds a stream request through LiveStreamRequestBuilder,
 * hands the request to the player and yields the stream URL, forwarding overlay and audio settings
 * to the builder.
 */
package com.dortedex.acc.video.live;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioStreamType;
import com.dortedex.lib.streaming.player.VideoPlayer;

public class LiveVideoStreamer {

    private final VideoPlayer videoPlayer;
    private final LiveStreamRequestBuilder requestBuilder;

    public LiveVideoStreamer(VideoPlayer videoPlayer,
                             Camera camera,
                             String password,
                             Context context) {
        this.videoPlayer = videoPlayer;
        this.requestBuilder = new LiveStreamRequestBuilder(camera, password, context);
    }

    public boolean isOverlayDisabled() {
        return requestBuilder.isOverlayDisabled();
    }

    public LiveVideoStreamer overlayDisabled(boolean isOverlayDisabled) {
        requestBuilder.overlayDisabled(isOverlayDisabled);
        return this;
    }

    public LiveVideoStreamer audioStreamType(AudioStreamType audioStreamType) {
        requestBuilder.audioStreamType(audioStreamType);
        return this;
    }

    public Task<String> startLiveVideoAsync() {

        return requestBuilder.buildRequestAsync()
                .onSuccess(new Continuation<StreamRequest, String>() {
                    @Override
                    public String then(Task<StreamRequest> task) {
                        // Playback is started but not awaited, so the returned task completes with
                        // the URL once the request is handed over, not when video starts; if
                        // building the request fails, this step is skipped and the failure is
                        // returned.
                        videoPlayer.startStreamAsync(task.getResult());
                        return task.getResult().getUrl();
                    }
                });
    }
}
