/*
 * Chooses the usable resolutions from a device's list by grouping them on aspect ratio. A group is
 * kept when it holds at least two resolutions and one of them is 640 pixels wide or narrower. If
 * no group qualifies, every group of two or more is kept regardless of width. Separate helpers
 * split any collection into low and high quality by width through ResolutionQualityInfo.
 */
package com.dortedex.acc.device.resolution;

import com.dortedex.lib.media.data.AspectRatio;
import com.dortedex.lib.media.data.Resolution;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ResolutionFilter {
    
    /**
     * Minimum group size. A single-member group is never returned, so input where each aspect
     * ratio occurs once yields an empty set.
     */
    private static final int USABLE_RESOLUTIONS_LIMIT = 2;

    public static Set<Resolution> filterUsableResolutions(Collection<Resolution> resolutions) {
        Map<AspectRatio, Set<Resolution>> groupedResolutions = groupByAspectRatio(resolutions);
        Set<Resolution> usableResolutions = getUsableResolutions(groupedResolutions);
        if (usableResolutions.isEmpty()) {
            // Example: 1920x1080, 1280x720 and 640x360 share a ratio, and 800x600 stands alone.
            // The first group qualifies through 640x360, and 800x600 is dropped. Without 640x360,
            // no group qualifies, so the fallback returns 1920x1080 and 1280x720.
            return getFallbackResolutions(groupedResolutions);
        } else {
            return usableResolutions;
        }
    }

    private static Map<AspectRatio, Set<Resolution>> groupByAspectRatio(Collection<Resolution> resolutions) {
        Map<AspectRatio, Set<Resolution>> groupedResolutions = new HashMap<>();
        for (Resolution resolution : resolutions) {
            AspectRatio aspectRatio = resolution.getAspectRatio();
            // Each group is a HashSet, so equal resolutions count once toward the group size.
            if (groupedResolutions.containsKey(aspectRatio)) {
                groupedResolutions.get(aspectRatio).add(resolution);
            } else {
                Set<Resolution> resolutionsForAspectRatio = new HashSet<>();
                resolutionsForAspectRatio.add(resolution);
                groupedResolutions.put(aspectRatio, resolutionsForAspectRatio);
            }
        }
        return groupedResolutions;
    }

    private static Set<Resolution> getUsableResolutions(Map<AspectRatio, Set<Resolution>> groupedResolutions) {
        Set<Resolution> usableResolutions = new HashSet<>();
        for (Map.Entry<AspectRatio, Set<Resolution>> entry : groupedResolutions.entrySet()) {
            Set<Resolution> resolutions = entry.getValue();
            if (resolutions.size() >= USABLE_RESOLUTIONS_LIMIT && hasLowResolution(resolutions)) {
                usableResolutions.addAll(resolutions);
            }
        }
        return usableResolutions;
    }

    private static Set<Resolution> getFallbackResolutions(Map<AspectRatio, Set<Resolution>> groupedResolutions) {
        Set<Resolution> usableResolutions = new HashSet<>();
        for (Map.Entry<AspectRatio, Set<Resolution>> entry : groupedResolutions.entrySet()) {
            Set<Resolution> resolutions = entry.getValue();
            if (resolutions.size() >= USABLE_RESOLUTIONS_LIMIT) {
                usableResolutions.addAll(resolutions);
            }
        }
        return usableResolutions;
    }

    private static boolean hasLowResolution(Set<Resolution> resolutions) {
        // Reuses the low-quality filter; the result is true when at least one member is 640 wide
        // or narrower.
        return !filterLowResolutions(resolutions).isEmpty();
    }

    public static Set<Resolution> filterHighResolutions(Collection<Resolution> resolutions) {
        Set<Resolution> filteredResolutions = new HashSet<>();
        for (Resolution resolution : resolutions) {
            // Only width decides quality: anything wider than 640 counts as high, whatever its
            // height.
            if (ResolutionQualityInfo.isHighQuality(resolution)) {
                filteredResolutions.add(resolution);
            }
        }
        return filteredResolutions;
    }

    public static Set<Resolution> filterLowResolutions(Collection<Resolution> resolutions) {
        Set<Resolution> filteredResolutions = new HashSet<>();
        for (Resolution resolution : resolutions) {
            if (ResolutionQualityInfo.isLowQuality(resolution)) {
                filteredResolutions.add(resolution);
            }
        }
        return filteredResolutions;
    }
}
