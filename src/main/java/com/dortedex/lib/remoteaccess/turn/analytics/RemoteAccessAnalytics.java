/*
 * Defines the analytics hooks for remote access: one for the outcome of a device signal-channel
 * request and one for each created data channel. The VALUE_ constants are hole-punch result
 * strings for the latter.
 */
package com.dortedex.lib.remoteaccess.turn.analytics;

import com.dortedex.lib.remoteaccess.accws.AccWsErrorData;

public interface RemoteAccessAnalytics {

    String VALUE_HOLE_PUNCH_NEVER_TRIED_UNSTABLE = "hole_punch_never_tried_unstable";
    String VALUE_HOLE_PUNCH_NEVER_TRIED_DISABLED = "hole_punch_never_tried_disabled";
    String VALUE_HOLE_PUNCH_NEVER_TRIED_NO_WIFI = "hole_punch_never_tried_no_wifi";
    String VALUE_HOLE_PUNCH_TRIED_FAILED = "hole_punch_failed";
    String VALUE_HOLE_PUNCH_TRIED_SUCCESSFUL = "hole_punch_successful";

    void logGetDeviceSignalChannel(boolean success, String deviceModel, AccWsErrorData errorMessage);
    void logDataChannelCreated(String holePunchResult, String connectionType);
}
