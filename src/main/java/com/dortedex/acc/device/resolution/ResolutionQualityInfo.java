/*
 * Classifies a resolution as low or high quality by width alone: 640 pixels or narrower is low and
 * wider is high, so each resolution gets exactly one class.
 */
package com.dortedex.acc.device.resolution;

import com.dortedex.lib.media.data.Resolution;

final class ResolutionQualityInfo {

    private static final int LOW_RESOLUTION_WIDTH_LIMIT = 640;

    private ResolutionQualityInfo() {
    }

    static boolean isHighQuality(Resolution resolution) {
        return resolution.getWidth() > LOW_RESOLUTION_WIDTH_LIMIT;
    }

    static boolean isLowQuality(Resolution resolution) {
        return resolution.getWidth() <= LOW_RESOLUTION_WIDTH_LIMIT;
    }
}
