/*
 * Orders events by pixel count, largest first when the high-resolution setting is on and smallest
 * first otherwise, and on equal pixel counts puts the later-ending event first.
 */
package com.dortedex.acc.timeline;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.lib.timeline.EventDb;

import java.util.Comparator;

public class EventComparator implements Comparator<EventDb> {

    private SettingsPrefsHelper settingPrefsHelper;

    {
        settingPrefsHelper = new SettingsPrefsHelper(AccApplication.getContext());
    }

    @Override
    public int compare(EventDb lhs, EventDb rhs) {
        long lhsPixels = lhs.getWidth() * lhs.getHeight();
        long rhsPixels = rhs.getWidth() * rhs.getHeight();
        // The arguments are swapped, so this is negative when lhs has more pixels, e.g. 1920x1080
        // against 640x480 gives -1.
        int lhsGtRhs = Long.compare(rhsPixels, lhsPixels);

        if (lhsGtRhs != 0) {
            if (settingPrefsHelper.useHighResolution()) {
                return lhsGtRhs;
            }

            return -lhsGtRhs;
        }

        // Same resolution, return the one with the latest end time
        return Long.compare(rhs.getEndTimeMillis(), lhs.getEndTimeMillis());
    }
}
