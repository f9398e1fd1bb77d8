/*
 * Turns a recording id, a target time and a recorded event into a StreamRequest for playback. The
 * RTSP URL for the recording is looked up on a background thread. A continuation then picks RTSP
 * over HTTPS or over HTTP for that URL and fills the request from the URL, the camera's settings
 * and the event's size and frame rate. The returned task faults if the lookup fails.
 */
package com.dortedex.acc.video.playback;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.connectionconfiguration.HttpsUrlHelper;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.video.VideoUrlHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.timeline.EventDb;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A class for constructing StreamRequests based on an EventDb object.
 */
public class EventStreamRequestBuilder {
    /**
     * Supplies the serial number, stream authentication method and firmware version that go into
     * each request.
     */
    private final Camera camera;
    /**
     * Resolves the recording URL and the extra headers sent with it.
     */
    private final VideoUrlHelper videoUrlHelper;

    public EventStreamRequestBuilder(Camera camera, VideoUrlHelper videoUrlHelper) {
        this.camera = camera;
        this.videoUrlHelper = videoUrlHelper;
    }

    /**
     * The RTSP URL lookup runs on a background thread. Any failure in it comes back as a
     * faulted task.
     */
    Task<StreamRequest> buildRequestAsync(final String recordingId, final long targetTime, final EventDb event) {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() {
                // An exception thrown here faults the task, and the continuation below checks for
                // that fault.
                return videoUrlHelper.getRtspRecordingUrl(recordingId).toString();
            }
        }).continueWith(new Continuation<String, StreamRequest>() {
            @Override
            public StreamRequest then(Task<String> task) {
                // The fault is passed on here, so callers see a failed URL lookup as a faulted task.
                if (task.isFaulted()) {
                    // If faulted, we cannot start playing of the event.
                    AxisLog.e("Unable to get RTSP url");
                    throw new RuntimeException("Unable to get RTSP url", task.getError());
                }

                String url = task.getResult();
                // The headers are derived from the resolved URL, so they can only be fetched after
                // the lookup has succeeded.
                Map<String, String> additionalHeaders = videoUrlHelper.getAdditionalHeaders(url);

                StreamingMethod streamingMethod;
                // The transport depends on both the URL and the camera's serial number. Any case
                // not judged to need HTTPS falls back to RTSP over HTTP.
                if (HttpsUrlHelper.shouldUseHttps(url, camera.getSerialNumber())) {
                    streamingMethod = StreamingMethod.RTSP_OVER_HTTPS;
                } else {
                    streamingMethod = StreamingMethod.RTSP_OVER_HTTP;
                }

                // Width and height come from the event. The rendering timeout is computed from the
                // event's frame rate, and that frame rate is also passed on unchanged.
                StreamRequest streamRequest = new StreamRequest.Builder()
                        .url(url)
                        .streamingMethod(streamingMethod)
                        .additionalHeaders(additionalHeaders)
                        .streamAuthenticationMethod(camera.getStreamAuthenticationMethod())
                        .targetTimeInMillis(targetTime)
                        .resolution(new Resolution(event.getWidth(), event.getHeight()))
                        .renderTimeoutInMillis(StreamingHelper.calculateRenderingTimeoutInMillis(event.getFrameRate()))
                        .cameraFirmwareVersion(camera.getFirmwareVersion())
                        .frameRate(event.getFrameRate())
                        .build();
                return streamRequest;
            }
        });
    }
}
