/*
 * Holds a stream profile's name, codec, frame rate and resolution in final fields, and maps
 * profile names to StreamProfileType.
 */
package com.dortedex.acc.video.streamprofile;

import com.dortedex.lib.media.data.Resolution;

public class StreamProfile {

    private final String name;
    private final String videoCodec;
    private final int frameRate;
    private final Resolution resolution;

    /**
     * Class for keeping track of the parameters of a stream profile (read from the device).
     */
    public StreamProfile(String name, String videoCodec, int frameRate, Resolution resolution) {
        this.name = name;
        this.videoCodec = videoCodec;
        this.frameRate = frameRate;
        this.resolution = resolution;
    }

    public String getName() {
        return name;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public Resolution getResolution() {
        return resolution;
    }

    /**
     * Case-sensitive substring test with ACC_Low checked first, so a name containing both markers
     * maps to LOW; a null name throws.
     */
    public static StreamProfileType nameToType(String name) {
        if (name.contains("ACC_Low")) {
            return StreamProfileType.LOW;
        } else if (name.contains("ACC_High")) {
            return StreamProfileType.HIGH;
        } else {
            return StreamProfileType.UNKNOWN;
        }
    }
}
