/*
 * Immutable request for one frame step, holding its direction, forward or backward.
 */
package com.dortedex.lib.streaming.data;

/**
 * One frame step request.
 */
public class FrameStepInfo {
    private final FrameStepInfoType type;

    public FrameStepInfo(FrameStepInfoType type) {
        this.type = type;
    }

    public FrameStepInfoType getType() {
        return type;
    }
}
