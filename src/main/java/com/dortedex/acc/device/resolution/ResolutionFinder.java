/*
 * Picks the resolution whose pixel count is closest to a target, preferring candidates that have a
 * wanted aspect ratio. When the ratio is UNKNOWN, or no candidate has it, all candidates compete.
 */
package com.dortedex.acc.device.resolution;

import com.dortedex.lib.media.data.AspectRatio;
import com.dortedex.lib.media.data.Resolution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ResolutionFinder {

    private ResolutionFinder() {}

    public static Resolution findBestMatch(Collection<Resolution> resolutions, Resolution targetResolution, AspectRatio targetAspectRatio) {

        if (targetAspectRatio == AspectRatio.UNKNOWN) {
            return getClosest(resolutions, targetResolution);
        }

        Collection<Resolution> aspectRatioMatchingResolutions = filterMatchingAspectRatio(resolutions, targetAspectRatio);
        if (aspectRatioMatchingResolutions.isEmpty()) {
            return getClosest(resolutions, targetResolution);
        } else {
            return getClosest(aspectRatioMatchingResolutions, targetResolution);
        }
    }

    public static Resolution findBestMatch(Collection<Resolution> resolutions, Resolution targetResolution) {
        return findBestMatch(resolutions, targetResolution, AspectRatio.UNKNOWN);
    }

    /**
     * Sorts a copy by absolute pixel-count difference and takes the first; an empty collection
     * makes get(0) throw IndexOutOfBoundsException. Example: for a 1280x720 target (921600
     * pixels), 640x480 differs by 614400 and 1920x1080 by 1152000, so 640x480 wins.
     */
    private static Resolution getClosest(Collection<Resolution> resolutions, Resolution targetResolution) {
        List<Resolution> resolutionList = new ArrayList<>(resolutions);
        Collections.sort(resolutionList, new TargetResolutionPixelCountComparator(targetResolution));
        return resolutionList.get(0);
    }

    private static Set<Resolution> filterMatchingAspectRatio(Collection<Resolution> resolutions, AspectRatio targetAspectRatio) {
        // The matches are collected in a HashSet, so when two are equally close the winner depends
        // on set iteration order.
        Set<Resolution> aspectRatioMatchingResolutions = new HashSet<>();
        for (Resolution resolution : resolutions) {
            if (resolution.getAspectRatio() == targetAspectRatio) {
                aspectRatioMatchingResolutions.add(resolution);
            }
        }
        return aspectRatioMatchingResolutions;
    }
}
