package com.dortedex.acc.setup.installation.streamprofiles;

import com.dortedex.acc.device.resolution.ResolutionConverter;
import com.dortedex.acc.device.resolution.ResolutionFilter;
import com.dortedex.acc.device.resolution.ResolutionFinder;
import com.dortedex.acc.device.streamprofile.DefaultStreamProfilesHelper;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.media.data.AspectRatio;
import com.dortedex.lib.media.data.Resolution;

import java.util.Set;

/**
 * Default names, resolutions, frame rates and codecs for the high and low quality stream profiles
 * of one video source.
 */
public final class DefaultStreamProfiles {

    /**
     * High profile runs at 15 fps, low profile at 5 fps; both use H.264.
     */
    public final static int DEFAULT_HIGH_QUALITY_STREAM_FPS = 15;
    final static int DEFAULT_LOW_QUALITY_STREAM_FPS = 5;
    final static InstallationStreamProfile.VideoCodec DEFAULT_HIGH_QUALITY_STREAM_VIDEO_CODEC = InstallationStreamProfile.VideoCodec.H264;
    final static Resolution DEFAULT_HIGH_QUALITY_STREAM_RESOLUTION = new Resolution(1920, 1080); // Full HD
    final static InstallationStreamProfile.VideoCodec DEFAULT_LOW_QUALITY_STREAM_VIDEO_CODEC = InstallationStreamProfile.VideoCodec.H264;
    final static Resolution DEFAULT_LOW_QUALITY_STREAM_RESOLUTION = new Resolution(640, 360); // nHD

    private DefaultStreamProfiles() {
    }

    public static String getLowStreamProfileName(final MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                 final int videoSourceIndex) {
        // The name depends on whether the device has multiple views or multiple ports, and on the
        // video source index.
        return DefaultStreamProfilesHelper.getLowStreamProfileName(multiPortMultiViewStatus.isMultipleView(), multiPortMultiViewStatus.isMultiplePort(), videoSourceIndex);
    }

    static InstallationStreamProfile getLowStreamProfile(final MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                         final int videoSourceIndex, final String resolutionString) {
        // resolutionString is passed through unchanged; use getDefaultLowStreamProfile when no
        // resolution was found.
        return new InstallationStreamProfile(getLowStreamProfileName(multiPortMultiViewStatus, videoSourceIndex),
                "Camera Companion low quality stream",
                resolutionString,
                DEFAULT_LOW_QUALITY_STREAM_FPS, DEFAULT_LOW_QUALITY_STREAM_VIDEO_CODEC);
    }

    /**
     * Gives the resolution for the low quality stream.
     * <p/>
     * Among the low resolutions, the best match for the target (640x360) and the given aspect
     * ratio is chosen.
     * <p/>
     * If there are no low resolutions we return null.
     *
     * @param resolutions a set of native resolutions
     * @param aspectRatio target aspect ratio
     * @return the resolution of the low quality stream
     */
    static Resolution getLowStreamProfileResolution(final AspectRatio aspectRatio,
                                                    final Set<Resolution> resolutions) {

        // An empty input set also ends up returning null, through the empty filter result.
        Set<Resolution> lowResolution = ResolutionFilter.filterLowResolutions(resolutions);

        if (lowResolution.isEmpty()) {
            // Null means no low resolution is available; getDefaultLowStreamProfile builds the
            // fixed 640x360 profile instead.
            return null;
        } else {
            return ResolutionFinder.findBestMatch(lowResolution, DEFAULT_LOW_QUALITY_STREAM_RESOLUTION, aspectRatio);
        }
    }

    static InstallationStreamProfile getDefaultLowStreamProfile(MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                                int videoSourceIndex) {
        // Uses the fixed 640x360 resolution regardless of what the device supports.
        return new InstallationStreamProfile(getLowStreamProfileName(multiPortMultiViewStatus, videoSourceIndex),
                "Camera Companion low quality stream",
                ResolutionConverter.resolutionString(DEFAULT_LOW_QUALITY_STREAM_RESOLUTION),
                DEFAULT_LOW_QUALITY_STREAM_FPS, DEFAULT_LOW_QUALITY_STREAM_VIDEO_CODEC);
    }

    public static String getHighStreamProfileName(final MultiPortMultiViewStatus multiPortMultiViewStatus, final int videoSourceIndex) {
        return DefaultStreamProfilesHelper.getHighStreamProfileName(multiPortMultiViewStatus.isMultipleView(), multiPortMultiViewStatus.isMultiplePort(), videoSourceIndex);
    }

    static InstallationStreamProfile getHighStreamProfile(final MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                          final int videoSourceIndex, final String resolutionString) {
        return new InstallationStreamProfile(getHighStreamProfileName(multiPortMultiViewStatus, videoSourceIndex),
                "Camera Companion high quality stream",
                resolutionString,
                DEFAULT_HIGH_QUALITY_STREAM_FPS, DEFAULT_HIGH_QUALITY_STREAM_VIDEO_CODEC);
    }

    /**
     * Gives the resolution for the high quality stream.
     * <p/>
     * Among the high resolutions, the best match for the target (1920x1080) and the given aspect
     * ratio is chosen. If there are no high resolutions, the best match for the target among all
     * resolutions is chosen.
     * <p/>
     * If resolutions set is empty we return null.
     *
     * @param resolutions a set of native resolutions
     * @return the resolution of the high quality stream
     */
    static Resolution getHighStreamProfileResolution(final AspectRatio aspectRatio,
                                                     final Set<Resolution> resolutions) {
        // Checked first so the fallback below never searches an empty set.
        if (resolutions.isEmpty()) {
            return null;
        }

        Set<Resolution> highResolution = ResolutionFilter.filterHighResolutions(resolutions);

        if (highResolution.isEmpty()) {
            // no high resolutions, fall back to the best match among all resolutions
            return ResolutionFinder.findBestMatch(resolutions, DEFAULT_HIGH_QUALITY_STREAM_RESOLUTION);
        } else {
            return ResolutionFinder.findBestMatch(highResolution, DEFAULT_HIGH_QUALITY_STREAM_RESOLUTION, aspectRatio);
        }
    }

    static InstallationStreamProfile getDefaultHighStreamProfile(MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                                 int videoSourceIndex) {
        // Uses the fixed 1920x1080 resolution regardless of what the device supports.
        return new InstallationStreamProfile(getHighStreamProfileName(multiPortMultiViewStatus, videoSourceIndex),
                "Camera Companion high quality stream",
                ResolutionConverter.resolutionString(DEFAULT_HIGH_QUALITY_STREAM_RESOLUTION),
                DEFAULT_HIGH_QUALITY_STREAM_FPS, DEFAULT_HIGH_QUALITY_STREAM_VIDEO_CODEC);
    }
}
