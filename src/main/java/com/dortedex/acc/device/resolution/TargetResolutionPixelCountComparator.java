package com.dortedex.acc.device.resolution;

import com.dortedex.lib.media.data.Resolution;

import java.util.Comparator;

/**
 * Orders resolutions by how close their pixel count is to the pixel count of a target resolution.
 */
public class TargetResolutionPixelCountComparator implements Comparator<Resolution> {

    private Resolution targetResolution;

    public TargetResolutionPixelCountComparator(Resolution targetResolution) {
        this.targetResolution = targetResolution;
    }

    @Override
    public int compare(Resolution left, Resolution right) {
        // The smaller distance sorts first, so index 0 is the closest. Equal distances compare as
        // equal, leaving their order to the sort.
        return pixelCountDifference(left) - pixelCountDifference(right);
    }

    private int pixelCountDifference(Resolution resolution) {
        return Math.abs(resolution.getPixelCount() - targetResolution.getPixelCount());
    }
}
