/*
 * Immutable description of one stream profile: a name, a description, a resolution string, a frame
 * rate and a codec. getParameters turns the last three into the key/value parameters the profile
 * is defined by. toString combines the name, description and those parameters, for example name
 * ('desc', {fps=5, ...}), where the map order is not fixed.
 */
package com.dortedex.acc.setup.installation.streamprofiles;

import java.util.HashMap;
import java.util.Map;

/* package */ class InstallationStreamProfile {

    private static String PARAMETER_RESOLUTION = "resolution";
    private static String PARAMETER_FRAME_RATE = "fps";
    private static String PARAMETER_VIDEO_CODEC = "videocodec";

    private final String name;
    private final String description;
    private final String resolutionString;
    private final int frameRate;
    private final VideoCodec videoCodec;

    /* package */ InstallationStreamProfile(final String name, final String description, final String resolutionString,
                                             final int frameRate, final VideoCodec videoCodec) {
        this.name = name;
        this.description = description;
        this.resolutionString = resolutionString;
        this.frameRate = frameRate;
        this.videoCodec = videoCodec;
    }

    String getName() {
        return name;
    }

    String getDescription() {
        return description;
    }

    String getResolution() {
        return resolutionString;
    }

    int getFrameRate() {
        return frameRate;
    }

    VideoCodec getVideoCodec() {
        return videoCodec;
    }

    /**
     * Builds a new map on each call. For example, frame rate 15 becomes "15" under "fps", and H264
     * becomes "h264" under "videocodec". The resolution string is passed through unchanged.
     */
    Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<>(3);
        parameters.put(PARAMETER_RESOLUTION, resolutionString);
        parameters.put(PARAMETER_FRAME_RATE, Integer.toString(frameRate));
        parameters.put(PARAMETER_VIDEO_CODEC, videoCodec.getVapixString());
        return parameters;
    }

    @Override
    public String toString() {
        return getName() + " ('" + getDescription() + "', " + getParameters() + ')';
    }

    /**
     * Each constant carries the lowercase string written into the "videocodec" parameter, which is
     * not the same as the constant's name (MPEG maps to "mpeg4").
     */
    public enum VideoCodec {
        H264("h264"), MPEG("mpeg4"), JPEG("jpeg");

        private String vapixString;

        VideoCodec(final String vapixString) {
            this.vapixString = vapixString;
        }

        public String getVapixString() {
            return vapixString;
        }
    }
}
