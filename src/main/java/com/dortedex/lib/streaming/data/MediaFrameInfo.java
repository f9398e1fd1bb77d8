package com.dortedex.lib.streaming.data;

import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;

/**
 * A submitted frame kept in the decoder history, with its decode index and whether it is an
 * I-frame that decoding can restart from.
 */
public class MediaFrameInfo {
    private final MediaFrame mediaFrame;
    private final int frameIndex;
    private final boolean isIFrame;

    public MediaFrameInfo(MediaFrame mediaFrame, int frameIndex, boolean isIFrame) {
        this.mediaFrame = mediaFrame;
        this.frameIndex = frameIndex;
        this.isIFrame = isIFrame;
    }

    public MediaFrame getMediaFrame() {
        return mediaFrame;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public boolean isIFrame() {
        return isIFrame;
    }
}
