package com.dortedex.lib.streaming.player;

/**
 * Errors a {@link VideoPlayer} reports to its error listeners.
 */
public enum VideoPlayerError {
    /** The stream could not be set up or the decoder does not take its media. */
    UNSUPPORTED_MEDIA,
    /** The stream was not set up in time. */
    STREAM_SETUP_TIMEOUT,
    /** No frame was rendered in time. */
    RENDER_TIMEOUT,
    /** The RTSP/HTTP stream could not be opened, for example refused credentials. */
    FFMPEG_STREAM_OPEN,
    /** Reading or decoding the stream failed. */
    STREAM_READ
}
