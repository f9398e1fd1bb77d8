/*
 * Logs one parameterless log event under the share category.
 */
package com.dortedex.acc.analytics;

import com.dortedex.lib.analytics.events.constants.EventType;

public class AnalyticsShareLog {

    public static void logShareLog() {
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.SHARE, AccEvent.LOG, EventType.INFO);
    }

    private AnalyticsShareLog() { }
}
