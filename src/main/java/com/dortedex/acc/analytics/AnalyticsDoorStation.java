/*
 * Records door station call lifecycle events (ringing, answered and failed) under the call
 * category through the shared analytics logger. Ringing and failure events tag the call as remote
 * or local, based on the door station's IP address. The answered event carries only the ringing
 * duration that the caller supplies. Video player failures become a prefixed reason string and go
 * through the string-reason overload, so every failure event has the same parameters.
 */
package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.acc.doorstation.callhandling.DoorStationCall;
import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.streaming.player.VideoPlayerError;

import java.util.Locale;

public class AnalyticsDoorStation {

    private static class ParamValues {
        private static final String CONNECTION_TYPE_REMOTE = "remote";
        private static final String CONNECTION_TYPE_LOCAL = "local";
        private static final String CALL_FAILED_VIDEO_PREFIX = "video";
    }

    public static final String CALL_FAILED_REASON_AUDIO_TRANSMISSION = "audio_transmission";
    public static final String CALL_FAILED_REASON_AUDIO_FOCUS_REQUEST_FAIL = "audio_focus_request_fail";

    private static class Params {
        private static final String RINGING_DURATION = "ringing_duration";
        private static final String SETUP_DURATION = "setup_duration";
        private static final String CALL_FAIL_REASON = "reason";
        private static final String CONNECTION_TYPE = "connection_type";
    }

    /**
     * A door station whose address equals this string is classed as remote; every other address,
     * null included, counts as local.
     */
    private static final String REMOTE_IP_ADDRESS = "localhost";

    public static void logCallRinging(DoorStationCall call) {
        Bundle callRingingParams = new Bundle();
        // The setup duration comes from the call and is measured from when the remote side's
        // initiation was received.
        callRingingParams.putInt(Params.SETUP_DURATION, call.getDurationSinceInitiatedByRemoteReceived());
        callRingingParams.putString(Params.CONNECTION_TYPE, getConnectionType(call));
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.CALL, AccEvent.RINGING,
                callRingingParams, EventType.INFO);
    }

    public static void logCallAnswered(int ringingDuration) {
        Bundle callAnsweredParams = new Bundle();
        callAnsweredParams.putInt(Params.RINGING_DURATION, ringingDuration);
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.CALL, AccEvent.ANSWERED,
                callAnsweredParams, EventType.INFO);
    }

    public static void logCallFailed(DoorStationCall call, VideoPlayerError videoPlayerError) {
        // Example: an error constant FOO becomes video_FOO here, and the overload below lowercases
        // it to video_foo.
        String reason = String.format(Locale.US, "%s_%s", ParamValues.CALL_FAILED_VIDEO_PREFIX,
                videoPlayerError.name());
        logCallFailed(call, reason);
    }

    public static void logCallFailed(DoorStationCall call, String reason) {
        Bundle callFailedParams = new Bundle();
        // Reasons are lowercased so that the public constants and the names built from video
        // errors end up in the same case.
        callFailedParams.putString(Params.CALL_FAIL_REASON, reason.toLowerCase(Locale.US));
        callFailedParams.putString(Params.CONNECTION_TYPE, getConnectionType(call));
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.CALL, AccEvent.FAILED,
                callFailedParams, EventType.INFO);
    }

    private static String getConnectionType(DoorStationCall call) {
        String ipAddress = call.getDoorStation().getIpAddress();
        return REMOTE_IP_ADDRESS.equals(ipAddress) ? ParamValues.CONNECTION_TYPE_REMOTE
                : ParamValues.CONNECTION_TYPE_LOCAL;
    }

    private AnalyticsDoorStation() { }
}
