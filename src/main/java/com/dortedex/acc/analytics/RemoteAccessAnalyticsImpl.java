/*
 * Forwards remote access events to the app's analytics logger; of the two callbacks, only data
 * channel creation produces an event.
 */
package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.remoteaccess.accws.AccWsErrorData;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalytics;

/**
 * An implementation of {@link RemoteAccessAnalytics} that sends analytics.
 */
public class RemoteAccessAnalyticsImpl implements RemoteAccessAnalytics {

    private static final String PARAM_HOLE_PUNCH_RESULT = "hole_punch_result";

    @Override
    public void logGetDeviceSignalChannel(boolean isSuccess, String host, AccWsErrorData errorData) {
        // Not logged.
    }

    @Override
    public void logDataChannelCreated(String holePunchResult, String turnServerAddress) {
        // Only the hole punch result is sent; the TURN server address argument is not added to the
        // bundle.
        Bundle params = new Bundle();
        params.putString(PARAM_HOLE_PUNCH_RESULT, holePunchResult);
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.DATA_CHANNEL, AccEvent.CREATED, params, EventType.INFO);
    }
}
