package com.dortedex.acc.video.playback;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.timeline.EventDb;

/**
 * A high level abstraction of video streaming of recorded events.
 */
public class PlaybackVideoStreamer {
    private final VideoPlayer videoPlayer;
    private final EventStreamRequestBuilder requestBuilder;

    public PlaybackVideoStreamer(VideoPlayer videoPlayer, EventStreamRequestBuilder eventStreamRequestBuilder) {
        this.videoPlayer = videoPlayer;
        this.requestBuilder = eventStreamRequestBuilder;
    }

    /**
     * This is fire and forget: nothing is returned, so the caller learns nothing about the
     * outcome.
     */
    public void playEventAsync(String recordingId, long targetTime, EventDb event) {
        requestBuilder.buildRequestAsync(recordingId, targetTime, event)
                .continueWith(new Continuation<StreamRequest, Void>() {
            @Override
            public Void then(Task<StreamRequest> task) {
                // A failed URL lookup arrives here as a faulted task, as do exceptions thrown
                // while building.
                if (task.isFaulted()) {
                    AxisLog.e("Unable to build eventStreamRequest");
                    return null;
                }
                videoPlayer.startStreamAsync(task.getResult());
                return null;
            }
        });
    }
}
