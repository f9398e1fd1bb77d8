/*
 * Logs the outcome of a local site import as one system event. It is sent with the ax prefix and a
 * status object instead of a parameter bundle, and a failure is reported with the reason unknown.
 */
package com.dortedex.acc.analytics;

import com.dortedex.lib.analytics.events.Status;
import com.dortedex.lib.analytics.events.constants.EventType;

public class AnalyticsLocalSiteImport {

    private static final String EVENT_PREFIX = "ax";

    public static void logLocalSiteImport(boolean success) {
        Status importStatus = success ? Status.Companion.success() : Status.Companion.error("unknown");
        AccAnalyticsLogger.INSTANCE.logEvent(EVENT_PREFIX, AccCategory.SYSTEM, AccEvent.ADDSYSTEM_IMPORT,
                null, EventType.INFO, importStatus);
    }

    private AnalyticsLocalSiteImport() { }
}
