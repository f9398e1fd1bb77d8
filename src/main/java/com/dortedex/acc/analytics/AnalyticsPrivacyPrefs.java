/*
 * Logs the user's privacy choice as an opt event, IN when allowed and OUT otherwise, with no extra
 * parameters.
 */
package com.dortedex.acc.analytics;

import com.dortedex.lib.analytics.events.constants.EventType;

public class AnalyticsPrivacyPrefs {

    public static void logPrivacyPref(boolean allow) {
        AccEvent privacyEvent = allow ? AccEvent.IN : AccEvent.OUT;
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.OPT, privacyEvent, EventType.INFO);
    }

    private AnalyticsPrivacyPrefs() { }
}
