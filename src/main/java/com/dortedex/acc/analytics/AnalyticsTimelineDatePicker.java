/*
 * Logs how far back in time a calendar selection lies, as a fractional number of days before now.
 */
package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.log.AxisLog;

public class AnalyticsTimelineDatePicker {

    private static class Params {
        private static final String NBR_OF_DAYS_TO_GO_BACK = "nbr_of_days_to_go_back";
    }

    private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;

    public static void logCalendarTimePicked(long millisPicked) {
        long diffTime = System.currentTimeMillis() - millisPicked;
        // A selection after the current time is only written to the error log and produces no
        // analytics event.
        if (diffTime < 0L) {
            AxisLog.e("Calendar picker selection is in the future!");
            return;
        }
        // Floating-point division keeps the fraction, so a time picked 36 hours ago gives 1.5.
        double nbrOfDaysToGoBack = ((double) diffTime) / MILLIS_PER_DAY;
        Bundle bundle = new Bundle();
        bundle.putDouble(Params.NBR_OF_DAYS_TO_GO_BACK, nbrOfDaysToGoBack);
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.CALENDAR, AccEvent.TIME_SELECTED, bundle, EventType.INFO);
    }
}
