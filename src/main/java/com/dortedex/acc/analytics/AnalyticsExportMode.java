/*
 * Logs the export flow: entering export mode, then the start and the failure of saving clips. Each
 * save event is tagged with the storage type string that the caller passes.
 */
package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.lib.analytics.events.constants.EventType;

import java.util.Locale;

public class AnalyticsExportMode {

    /**
     * Storage type values for the save events. They are stored as given, not lowercased, so NVR
     * keeps its upper case.
     */
    public static final String STORAGE_TYPE_NVR = "NVR";
    public static final String STORAGE_TYPE_DEVICE = "device";

    private static class Params {
        private static final String STORAGE_TYPE = "storage_type";
        private static final String EXPORT_SAVE_CLIPS_FAIL_REASON = "reason";
    }

    public static void logSaveClipsFailed(String reason, String storageType) {
        Bundle exportFailedParams = new Bundle();
        exportFailedParams.putString(Params.EXPORT_SAVE_CLIPS_FAIL_REASON, reason.toLowerCase(Locale.US));
        exportFailedParams.putString(Params.STORAGE_TYPE, storageType);
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.EXPORT_SAVE_CLIPS, AccEvent.FAILED,
                exportFailedParams, EventType.INFO);
    }

    public static void logSaveClipsStarted(String storageType) {
        Bundle exportStartedParams = new Bundle();
        exportStartedParams.putString(Params.STORAGE_TYPE, storageType);
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.EXPORT_SAVE_CLIPS, AccEvent.STARTED,
                exportStartedParams, EventType.INFO);
    }

    public static void logExportModeEntered() {
        // Entering export mode carries no parameters and uses the logger overload that takes no
        // bundle.
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.EXPORT_MODE, AccEvent.ENTERED, EventType.INFO);
    }
}
