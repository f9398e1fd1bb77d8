/*
 * Logs pan-tilt-zoom usage under the PTZ category. This is a support event carrying the device's
 * PTZ status, plus parameterless events for centering, zooming and going to a preset.
 */
package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.acc.device.ptz.PtzStatus;
import com.dortedex.lib.analytics.events.constants.EventType;

import java.util.Locale;

public class AnalyticsPtz {

    private static class Params {
        private static final String PTZ_SUPPORT = "ptz_support";
    }

    public static void logPtzSupport(PtzStatus ptzStatus) {
        Bundle ptzSupportParams = new Bundle();
        // The status constant's name is lowercased, so a constant FOO is sent as foo; renaming a
        // constant changes the logged value.
        ptzSupportParams.putString(Params.PTZ_SUPPORT, ptzStatus.name().toLowerCase(Locale.US));
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.PTZ, AccEvent.SUPPORT, ptzSupportParams, EventType.INFO);
    }

    public static void logPtzCenter() {
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.PTZ, AccEvent.CENTER, EventType.INFO);
    }

    public static void logPtzZoom() {
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.PTZ, AccEvent.ZOOM, EventType.INFO);
    }

    public static void logPtzGoToPreset() {
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.PTZ, AccEvent.GO_TO_PRESET, EventType.INFO);
    }

    private AnalyticsPtz() { }
}
