package com.dortedex.lib.streaming.authentication;

import com.dortedex.lib.streaming.StreamingMethod;

/**
 * Decides whether a stream is authenticated on its RTSP requests only.
 */
public class StreamAuthenticationHelper {
    private final StreamingMethod streamingMethod;
    private final StreamAuthenticationMethod streamAuthenticationMethod;

    public StreamAuthenticationHelper(StreamingMethod streamingMethod,
                                      StreamAuthenticationMethod streamAuthenticationMethod) {
        this.streamingMethod = streamingMethod;
        this.streamAuthenticationMethod = streamAuthenticationMethod;
    }

    /**
     * RTSP over TCP has no HTTP requests, so only RTSP authentication applies. A tunnelled stream
     * uses RTSP authentication only when the camera asks for it there. A progressive download is
     * plain HTTP.
     */
    public boolean shouldOnlyUseRtspAuthentication() {
        switch (streamingMethod) {
            case RTSP_OVER_TCP:
                return true;
            case RTSP_OVER_HTTP:
            case RTSP_OVER_HTTPS:
                return streamAuthenticationMethod == StreamAuthenticationMethod.RTSP;
            default:
                return false;
        }
    }
}
