package com.dortedex.lib.streaming.data;

/**
 * Direction of a single frame step.
 */
public enum FrameStepInfoType {
    Forward, Backward
}
