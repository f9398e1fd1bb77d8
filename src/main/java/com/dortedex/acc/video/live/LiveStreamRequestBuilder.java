/*
 * Builds the StreamRequest for a camera's RTSP live stream in two asynchronous steps. First it
 * picks a profile type, either the one passed in or one derived from the high-resolution setting.
 * It then resolves that type to a StreamProfile: a fixed profile for tunnel cameras, a database
 * lookup otherwise. The profile's name, frame rate and resolution then yield the URL, headers,
 * transport and render timeout. The overlay and audio-type setters change state that later builds
 * read.
 */
package com.dortedex.acc.video.live;

import android.content.Context;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.connectionconfiguration.HttpsUrlHelper;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.acc.video.VideoUrlHelper;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.audio.AudioStreamType;

import java.util.Map;
import java.util.concurrent.Callable;

public class LiveStreamRequestBuilder {

    private final Camera camera;
    private final SettingsPrefsHelper settingsPrefsHelper;
    private final VideoUrlHelper videoUrlHelper;
    private final StreamProfileDatabaseReader databaseReader;

    /**
     * STREAM_MUSIC is used unless audioStreamType is called; the field is read when the last step
     * of a build runs, not when the build starts.
     */
    private AudioStreamType audioStreamType = AudioStreamType.STREAM_MUSIC;

    /**
     * Takes every collaborator ready-made, whereas the public constructor creates them from the
     * password and context.
     */
    LiveStreamRequestBuilder(Camera camera,
                             SettingsPrefsHelper settingsPrefsHelper,
                             StreamProfileDatabaseReader databaseReader,
                             VideoUrlHelper videoUrlHelper) {
        this.camera = camera;
        this.settingsPrefsHelper = settingsPrefsHelper;
        this.videoUrlHelper = videoUrlHelper;
        this.databaseReader = databaseReader;
    }

    public LiveStreamRequestBuilder(Camera camera, String password, Context context) {
        this.camera = camera;
        this.settingsPrefsHelper = new SettingsPrefsHelper(context);
        this.databaseReader = new StreamProfileDatabaseReader();
        this.videoUrlHelper = new VideoUrlHelper(camera, password);
    }

    public boolean isOverlayDisabled() {
        return videoUrlHelper.isOverlayDisabled();
    }

    /**
     * The flag is kept on the VideoUrlHelper, which also produces the live URL and headers, rather
     * than on this builder.
     */
    public LiveStreamRequestBuilder overlayDisabled(boolean isOverlayDisabled) {
        videoUrlHelper.setOverlayDisabled(isOverlayDisabled);
        return this;
    }

    public LiveStreamRequestBuilder audioStreamType(AudioStreamType audioStreamType) {
        this.audioStreamType = audioStreamType;
        return this;
    }

    public Task<StreamRequest> buildRequestAsync() {
        // A null profile type means the high-resolution setting decides, and the fresh token is
        // never cancelled.
        return buildRequestAsync(null, new CancellationTokenSource().getToken());
    }

    public Task<StreamRequest> buildRequestAsync(StreamProfileType streamProfileType,
                                                 CancellationToken ct) {

        return getStreamProfileTypeTaskAsync(streamProfileType, ct)
                .onSuccess(new Continuation<StreamProfileType, StreamProfile>() {
                    @Override
                    public StreamProfile then(Task<StreamProfileType> task) {
                        // Tunnel cameras skip the database and get a fixed profile. LOW maps to
                        // "ACC_Low" and any other type to "ACC_High", both at 15 fps and the
                        // default resolution.
                        if (TunnelCamerasCache.getInstance()
                                .isTunnelCamera(camera.getSerialNumber())) {
                            return new StreamProfile(
                                    task.getResult() == StreamProfileType.LOW
                                            ? "ACC_Low" : "ACC_High",
                                    null,
                                    15,
                                    new Resolution(StreamingHelper.DEFAULT_RESOLUTION)
                            );
                        }

                        // The next step also handles a null profile, so a missing database entry
                        // still produces a request.
                        return databaseReader.fetchStreamProfile(
                                camera.getSerialNumber(),
                                camera.getVideoSource(),
                                task.getResult()
                        );
                    }
                })
                .onSuccess(new Continuation<StreamProfile, StreamRequest>() {
                    @Override
                    public StreamRequest then(Task<StreamProfile> task) {
                        StreamProfile streamProfile = task.getResult();
                        // These fallbacks apply only when the profile is null. For example, with
                        // no profile the request uses "ACC_Low" at 15 fps with the default
                        // resolution.
                        int frameRate = 15;
                        Resolution resolution = new Resolution(StreamingHelper.DEFAULT_RESOLUTION);
                        String streamProfileName = "ACC_Low";
                        if (streamProfile != null) {
                            frameRate = streamProfile.getFrameRate();
                            resolution = streamProfile.getResolution();
                            streamProfileName = streamProfile.getName();
                        }

                        String url =
                                videoUrlHelper.getRtspLiveUrl(streamProfileName).toString();

                        Map<String, String> additionalHeaders =
                                videoUrlHelper.getAdditionalHeaders(url);

                        // The URL and the camera serial together decide between RTSP over HTTPS
                        // and RTSP over HTTP.
                        StreamingMethod streamingMethod = HttpsUrlHelper.shouldUseHttps(
                                url,
                                camera.getSerialNumber()
                        ) ? StreamingMethod.RTSP_OVER_HTTPS : StreamingMethod.RTSP_OVER_HTTP;

                        return new StreamRequest.Builder()
                                .url(url)
                                .streamingMethod(streamingMethod)
                                .additionalHeaders(additionalHeaders)
                                .audioStreamType(audioStreamType)
                                .streamAuthenticationMethod(
                                        camera.getStreamAuthenticationMethod())
                                .targetTimeInMillis(0L)
                                .resolution(resolution)
                                .renderTimeoutInMillis(
                                        StreamingHelper
                                                .calculateRenderingTimeoutInMillis(frameRate))
                                .cameraFirmwareVersion(camera.getFirmwareVersion())
                                .frameRate(frameRate)
                                .build();
                    }
                }, ct); // won't execute if cancelled
    }

    private Task<StreamProfileType> getStreamProfileTypeTaskAsync(
            StreamProfileType streamProfileType,
            CancellationToken ct) {

        // With no explicit type the setting is read on a background thread. If the token is
        // already cancelled, the task ends cancelled and the onSuccess steps that follow are
        // skipped.
        if (streamProfileType == null) {
            return Task.callInBackground(new Callable<StreamProfileType>() {
                @Override
                public StreamProfileType call() {
                    return settingsPrefsHelper.useHighResolution()
                            ? StreamProfileType.HIGH
                            : StreamProfileType.LOW;
                }
            }, ct); // won't execute if cancelled
        }

        // An explicit type is used as-is, without reading settings.
        return Task.forResult(streamProfileType);
    }
}
