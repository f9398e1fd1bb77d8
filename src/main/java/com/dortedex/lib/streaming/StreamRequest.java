/*
 * Holds the settings for one stream playback. Instances come only from the nested Builder: each
 * setter checks its own argument, and build() then checks that the mandatory values are present
 * before calling the private constructor. Every value except the VideoController is fixed when the
 * object is built, and none of them has a setter here. The defaults for optional values live in
 * the Builder's field initialisers, not in this class.
 */
package com.dortedex.lib.streaming;

import com.dortedex.lib.data.Version;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.audio.AudioStreamType;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.streaming.data.DewarpInfo;
import com.dortedex.lib.streaming.internal.VideoController;

import java.util.Map;

public class StreamRequest {

    /**
     * The Builder falls back to this value unless renderTimeoutInMillis(int) is called.
     */
    public static final int DEFAULT_RENDER_TIMEOUT = 30 * 1000; // 30 seconds
    /**
     * The firmware version kept when the Builder's cameraFirmwareVersion setter is never called.
     */
    private static final Version VERSION_UNKNOWN = Version.ZERO_VERSION;

    private final String url;
    private final StreamingMethod streamingMethod;
    /**
     * Stored as the exact map the caller passed, with no copy made, and null when no headers were
     * supplied.
     */
    private final Map<String, String> additionalHeaders;
    private final AudioStreamType audioStreamType;
    private final StreamAuthenticationMethod streamAuthenticationMethod;
    /**
     * Holds -1 when the Builder's setter was never called, because that setter rejects every
     * negative value; otherwise it is 0 or more.
     */
    private final long targetTimeInMillis;
    /**
     * 0 unless it was set through the Builder.
     */
    private final long eventStartTimeInMillis;
    private final Resolution resolution;
    private final int renderTimeoutInMillis;
    private final Version cameraFirmwareVersion;
    private final int frameRate;
    private final boolean useFastForwardWhenBehind;
    /**
     * The three path fields are passed through unchecked, and each may be null.
     */
    private final String certFilepath;
    private final String keyFilepath;
    private final String caFilepath;
    private final boolean verifyTLS;
    private boolean enableNativeDebug;
    /**
     * May be null; build() does not require it.
     */
    private final String requestId;
    private final DewarpInfo dewarpInfo;
    private final boolean pauseAfterFirstFrameRendered;

    /**
     * Not supplied by the Builder; it stays null until setVideoController is called.
     */
    private VideoController videoController;

    /**
     * build() passes these arguments by position. Several neighbouring parameters share a type
     * (three String paths and several booleans), so reordering this list without also changing the
     * call in build() would silently swap values instead of failing to compile.
     */
    private StreamRequest(String url, StreamingMethod streamingMethod, Map<String, String> additionalHeaders, AudioStreamType audioStreamType,
        StreamAuthenticationMethod streamAuthenticationMethod, long targetTimeInMillis, long eventStartTimeInMillis, Resolution resolution,
        int renderTimeoutInMillis, Version cameraFirmwareVersion, int frameRate, boolean useFastForwardWhenBehind,
        String certFilepath, String keyFilepath, String caFilepath, boolean verifyTLS, String requestId, DewarpInfo dewarpInfo, boolean pauseAfterFirstFrameRendered, boolean enableNativeDebug) {
        this.url = url;
        this.streamingMethod = streamingMethod;
        this.additionalHeaders = additionalHeaders;
        this.audioStreamType = audioStreamType;
        this.streamAuthenticationMethod = streamAuthenticationMethod;
        this.targetTimeInMillis = targetTimeInMillis;
        this.eventStartTimeInMillis = eventStartTimeInMillis;
        this.resolution = resolution;
        this.renderTimeoutInMillis = renderTimeoutInMillis;
        this.cameraFirmwareVersion = cameraFirmwareVersion;
        this.frameRate = frameRate;
        this.useFastForwardWhenBehind = useFastForwardWhenBehind;
        this.certFilepath = certFilepath;
        this.keyFilepath = keyFilepath;
        this.caFilepath = caFilepath;
        this.verifyTLS = verifyTLS;
        this.requestId = requestId;
        this.dewarpInfo = dewarpInfo;
        this.pauseAfterFirstFrameRendered = pauseAfterFirstFrameRendered;
        this.enableNativeDebug = enableNativeDebug;
    }

    public String getUrl() {
        return url;
    }

    public StreamingMethod getStreamingMethod() {
        return streamingMethod;
    }

    public AudioStreamType getAudioStreamType() {
        return audioStreamType;
    }

    public long getTargetTimeInMillis() {
        return targetTimeInMillis;
    }

    public long getEventStartTimeInMillis() {
        return eventStartTimeInMillis;
    }

    public Resolution getResolution() {
        return resolution;
    }

    public int getRenderTimeoutInMillis() {
        return renderTimeoutInMillis;
    }

    /**
     * Attaches the controller after construction; a second call replaces the earlier reference.
     */
    public void setVideoController(VideoController videoController) {
        this.videoController = videoController;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * true unless the Builder was told otherwise, because the Builder's default is true.
     */
    public boolean useFastForwardWhenBehind() {
        return this.useFastForwardWhenBehind;
    }

    public Version getCameraFirmwareVersion() {
        return cameraFirmwareVersion;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public StreamAuthenticationMethod getStreamAuthenticationMethod() {
        return streamAuthenticationMethod;
    }

    /**
     * Returns the caller's own map, so changes the caller makes to it later are visible here; null
     * if none was set.
     */
    public Map<String, String> getAdditionalHeaders() {
        return additionalHeaders;
    }

    public String getCertFilepath() {
        return certFilepath;
    }

    public String getKeyFilepath() {
        return keyFilepath;
    }

    public String getCaFilepath() {
        return caFilepath;
    }

    /**
     * true unless Builder.disableTLSVerify() was called.
     */
    public boolean verifyTLS() {
        return verifyTLS;
    }

    /**
     * false unless Builder.enableNativeDebug() was called.
     */
    public boolean nativeDebugEnabled() {
        return enableNativeDebug;
    }

    public DewarpInfo getDewarpInfo() {
        return dewarpInfo;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean pauseAfterFirstFrameRendered() {
        return pauseAfterFirstFrameRendered;
    }

    /**
     * A Builder for a {@link com.dortedex.lib.streaming.StreamRequest} class. You'll need to at least supply a <code>url</code>, a
     * <code>StreamingMethod</code>, a <code>Resolution</code> and a <code>StreamAuthenticationMethod</code>.
     */
    public static class Builder {

        /**
         * Sentinel that build() treats as a missing render timeout.
         */
        private static final int NO_VALUE_SET = -1;

        private String url;
        private StreamingMethod streamingMethod;
        /**
         * Optional values start with their defaults here, so build() only has to check the
         * mandatory ones.
         */
        private AudioStreamType audioStreamType = AudioStreamType.STREAM_MUSIC;
        /**
         * -1 marks that no target time was given.
         */
        private long targetTimeInMillis = -1L;
        private long eventStartTimeInMillis;
        private Resolution resolution;
        /**
         * Fast forwarding is on unless it is turned off explicitly.
         */
        private boolean useFastForwardWhenBehind = true;
        private Version cameraFirmwareVersion = VERSION_UNKNOWN;
        private int renderTimeoutInMillis = DEFAULT_RENDER_TIMEOUT;
        private int frameRate = StreamingHelper.DEFAULT_FRAME_RATE;
        private boolean enableNativeDebug = false;

        private String requestId;
        /**
         * Verification is on by default; only disableTLSVerify() changes it, and nothing turns it
         * back on.
         */
        private boolean verifyTLS = true;
        private StreamAuthenticationMethod streamAuthenticationMethod;
        private Map<String, String> additionalHeaders;
        private String certFilepath;
        private String keyFilepath;
        private String caFilepath;
        private DewarpInfo dewarpInfo;
        /**
         * Boxed, but it starts as false and its setter assigns only primitive values, so it is
         * never null when build() unboxes it.
         */
        private Boolean pauseAfterFirstFrameRendered = false;

        /**
         * @param url The url to whichever stream you want to stream from, e.g. RTSP or HTTP.
         */
        public Builder url(String url) {
            // Rejecting null here reports the error at the faulty call, and build() still catches
            // a url that was never set.
            if (url == null) {
                throw new IllegalArgumentException("url must not be null");
            }
            this.url = url;
            return this;
        }

        /**
         * @param streamingMethod The streaming method to use.
         * @see StreamingMethod
         */
        public Builder streamingMethod(StreamingMethod streamingMethod) {
            if (streamingMethod == null) {
                throw new IllegalArgumentException("streamingMethod must not be null");
            }
            this.streamingMethod = streamingMethod;
            return this;
        }

        /**
         * @param audioStreamType The audio stream type to use, defaults to <code>STREAM_MUSIC</code> if not set.
         * @see AudioStreamType
         */
        public Builder audioStreamType(AudioStreamType audioStreamType) {
            // Accepts null without a check here or in build(), which replaces the STREAM_MUSIC
            // default.
            this.audioStreamType = audioStreamType;
            return this;
        }

        /**
         * @param targetTimeInMillis The time to start playback on.
         * @see System#currentTimeMillis()
         */
        public Builder targetTimeInMillis(long targetTimeInMillis) {
            // 0 is accepted and negatives are rejected, so -1 can only mean the setter was never
            // called.
            if (targetTimeInMillis < 0) {
                throw new IllegalArgumentException("targetTimeInMillis must not be less than 0.");
            }
            this.targetTimeInMillis = targetTimeInMillis;
            return this;
        }

        /**
         * @param eventStartTimeInMillis The time to when alarm has started.
         * @see System#currentTimeMillis()
         */
        public Builder eventStartTimeInMillis(long eventStartTimeInMillis) {
            // Same rule as targetTimeInMillis: 0 is allowed and negatives are rejected.
            if (eventStartTimeInMillis < 0) {
                throw new IllegalArgumentException("eventStartTimeInMillis must not be less than 0.");
            }
            this.eventStartTimeInMillis = eventStartTimeInMillis;
            return this;
        }

        /**
         * @param resolution The resolution to display the stream in.
         */
        public Builder resolution(Resolution resolution) {
            if (resolution == null) {
                throw new IllegalArgumentException("resolution must not be null");
            }
            this.resolution = resolution;
            return this;
        }

        /**
         * No longer has any effect.
         * @param useFrameDrop ignored
         */
        @Deprecated
        public Builder useFrameDrop(boolean useFrameDrop) {
            // Returns the builder unchanged, so existing chained calls still compile and behave as
            // before.
            return this;
        }

        /**
         * No validation; both values are accepted.
         */
        public Builder useFastForwardWhenBehind(boolean useFastForwardWhenBehind) {
            this.useFastForwardWhenBehind = useFastForwardWhenBehind;
            return this;
        }

        /**
         * @param cameraFirmwareVersion The Firmware version for whichever camera we're connecting to.
         * @see Version
         */
        public Builder cameraFirmwareVersion(Version cameraFirmwareVersion) {
            // Rejecting null keeps the field non-null: it holds either this version or
            // VERSION_UNKNOWN.
            if (cameraFirmwareVersion == null) {
                throw new IllegalArgumentException("cameraFirmwareVersion must not be null");
            }
            this.cameraFirmwareVersion = cameraFirmwareVersion;
            return this;
        }

        /**
         * @param renderTimeoutInMillis The timeout before we abort and report playback failure. Defaults to {@link StreamRequest#DEFAULT_RENDER_TIMEOUT}
         */
        public Builder renderTimeoutInMillis(int renderTimeoutInMillis) {
            // 0 passes this check, and only negatives are refused.
            if (renderTimeoutInMillis < 0) {
                throw new IllegalArgumentException("renderTimeoutInMillis must not be less than 0.");
            }
            this.renderTimeoutInMillis = renderTimeoutInMillis;
            return this;
        }

        /**
         * @param frameRate The frame rate. Defaults to <code>StreamingHelper.DEFAULT_FRAME_RATE</code>
         */
        public Builder frameRate(int frameRate) {
            // 0 passes this check; for example, frameRate(0) is stored as 0.
            if (frameRate < 0) {
                throw new IllegalArgumentException("frameRate must not be less than 0.");
            }
            this.frameRate = frameRate;
            return this;
        }

        /**
         * @param requestId Id of the request to pass on to the streaming service.
         */
        public Builder requestId(String requestId) {
            // Accepted as is, null included.
            this.requestId = requestId;
            return this;
        }

        /**
         * @param streamAuthenticationMethod The stream authentication method for whichever camera we're connecting to.
         */
        public Builder streamAuthenticationMethod(StreamAuthenticationMethod streamAuthenticationMethod) {
            if (streamAuthenticationMethod == null) {
                throw new IllegalArgumentException("streamAuthenticationMethod must not be null");
            }
            this.streamAuthenticationMethod = streamAuthenticationMethod;
            return this;
        }

        /**
         * @param additionalHeaders A map of <code>String</code>, <code>String</code> representing
         *                          additional http headers that should be used in the stream.
         * @see java.util.HashMap
         */
        public Builder additionalHeaders(Map<String, String> additionalHeaders) {
            // Accepted as is, null included, and the reference is kept rather than copied.
            this.additionalHeaders = additionalHeaders;
            return this;
        }

        /**
         * @param certFilepath The filename and path to the certificate, for example <code>/sdcard/Android/data/com.dortedex.mobileapps.debugclient/cert.pem</code>
         */
        public Builder certFilepath(String certFilepath) {
            // No check that the file exists; the string is stored as given.
            this.certFilepath = certFilepath;
            return this;
        }

        /**
         * @param keyFilepath The filename and path to the private key, for example <code>/sdcard/Android/data/com.dortedex.mobileapps.debugclient/privkey.pem</code>
         */
        public Builder keyFilepath(String keyFilepath) {
            this.keyFilepath = keyFilepath;
            return this;
        }

        /**
         * @param caFilepath The filename and path to the certificate authority, for example <code>/sdcard/Android/data/com.dortedex.mobileapps.debugclient/ca.pem</code>
         */
        public Builder caFilepath(String caFilepath) {
            this.caFilepath = caFilepath;
            return this;
        }

        /**
         * Disables verifying server certificate using CA. Use with care.
         */
        public Builder disableTLSVerify() {
            // A one-way switch: no builder method sets verifyTLS back to true.
            this.verifyTLS = false;
            return this;
        }

        /**
         * Enables debug logs for native code.
         */
        public Builder enableNativeDebug() {
            // A one-way switch, like disableTLSVerify().
            this.enableNativeDebug = true;
            return this;
        }

        /**
         * @param dewarpInfo Parameters for the magnification of the stream.
         */
        public Builder dewarpInfo(DewarpInfo dewarpInfo) {
            this.dewarpInfo = dewarpInfo;
            return this;
        }

        /**
         * Defaults to <code>false</code> if not set; if set to <code>true</code>,
         * playback is paused after the first frame has been rendered.
         */
        public Builder pauseAfterFirstFrameRendered(boolean pauseAfterFirstFrameRendered) {
            // The primitive argument is boxed into the Boolean field.
            this.pauseAfterFirstFrameRendered = pauseAfterFirstFrameRendered;
            return this;
        }

        /**
         * Checks the mandatory values in a fixed order and throws IllegalArgumentException for the
         * first one missing. For example, a builder with only url and resolution set fails with
         * the streamingMethod message, even though streamAuthenticationMethod is also missing.
         */
        public StreamRequest build() {
            if (url == null) {
                throw new IllegalArgumentException("Mandatory parameter url missing");
            }
            if (streamingMethod == null) {
                throw new IllegalArgumentException("Mandatory parameter streamingMethod missing");
            }
            if (renderTimeoutInMillis == NO_VALUE_SET) {
                throw new IllegalArgumentException("Mandatory parameter renderTimeoutInMillis missing");
            }
            if (resolution == null) {
                throw new IllegalArgumentException("Mandatory parameter resolution missing");
            }
            if (streamAuthenticationMethod == null) {
                throw new IllegalArgumentException("Mandatory parameter streamAuthenticationMethod missing");
            }

            // The argument order must match the private constructor's parameter list exactly.
            return new StreamRequest(url, streamingMethod, additionalHeaders, audioStreamType, streamAuthenticationMethod,
                targetTimeInMillis, eventStartTimeInMillis, resolution, renderTimeoutInMillis, cameraFirmwareVersion, frameRate,
                useFastForwardWhenBehind, certFilepath, keyFilepath, caFilepath, verifyTLS, requestId, dewarpInfo,
                pauseAfterFirstFrameRendered, enableNativeDebug);
        }
    }
}
