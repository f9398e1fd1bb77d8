/*
 * Reports audio transmission failures as one analytics event under the audio category, carrying a
 * single lowercased reason string. The exception overload builds a combined reason and delegates
 * to the string overload, so both paths end in the same event.
 */
package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.lib.analytics.events.constants.EventType;

import java.util.Locale;

public class AnalyticsAudioTransmission {

    /**
     * Public reason values that callers can pass to either overload.
     */
    public static final String MIC_READ_FAILURE_REASON = "mic_read_failure";
    public static final String AUDIO_RECORD_SETUP_FAILURE_REASON = "audio_record_setup_failure";
    public static final String AUDIO_TRANSMIT_CLIENT_FAILURE_REASON = "audio_transmit_client_failure";

    private static class Params {
        private static final String TRANSMISSION_FAIL_REASON = "reason";
    }

    public static void logAudioTransmitFailure(String reason) {
        Bundle audioTransmitFailedParams = new Bundle();
        audioTransmitFailedParams.putString(Params.TRANSMISSION_FAIL_REASON, reason.toLowerCase(Locale.US));
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.AUDIO, AccEvent.TRANSMIT_FAILED,
                audioTransmitFailedParams, EventType.INFO);
    }

    public static void logAudioTransmitFailure(String reason, Exception exception) {
        // Example: reason mic_read_failure with an IllegalStateException gives
        // mic_read_failure_IllegalStateException, which the delegate lowercases to
        // mic_read_failure_illegalstateexception.
        String appendedReason = String.format(Locale.US, "%s_%s", reason, exception.getClass().getSimpleName());
        logAudioTransmitFailure(appendedReason);
    }

    private AnalyticsAudioTransmission() { }
}
