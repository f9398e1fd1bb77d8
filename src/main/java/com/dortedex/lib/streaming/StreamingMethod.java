package com.dortedex.lib.streaming;

/**
 * Each constant carries a lowercase token that toString returns; for example, RTSP_OVER_TCP prints
 * as "tcp".
 */
public enum StreamingMethod {

    HTTP_PROGRESSIVE_DOWNLOAD("progressive_download"),
    RTSP_OVER_HTTPS("https"),
    RTSP_OVER_HTTP("http"),
    RTSP_OVER_TCP("tcp");

    private final String string;

    StreamingMethod(String string) {
        this.string = string;
    }

    @Override
    public String toString() {
        return string;
    }
}
