/*
 * Switches debug logging on or off, both in the logging class and in the native RTSP client, when
 * a broadcast arrives. It acts only if the intent's key extra equals a fixed constant and its
 * action is one of the two debug actions.
 */
package com.dortedex.acc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient;

public class DebugReceiver extends BroadcastReceiver {
    private static final String DEBUG_KEY = "com.dortedex.acc.debug_key";
    private static final String DEBUG_PASSWORD = "www.vendor.example/debug";

    private static final String ACTION_DEBUG_ON = "com.dortedex.acc.action.DEBUG_ON";
    private static final String ACTION_DEBUG_OFF = "com.dortedex.acc.action.DEBUG_OFF";

    @Override
    public void onReceive(Context context, Intent intent) {
        String key = intent.getStringExtra(DEBUG_KEY);
        // A missing key or any other value returns here with no change. A matching key with any
        // action other than the two below also changes nothing.
        if (!DEBUG_PASSWORD.equals(key)) {
            return;
        }

        if (ACTION_DEBUG_ON.equals(intent.getAction())) {
            AxisLog.enable();
            NativeRtspClient.nativeEnableDebug();
        } else if (ACTION_DEBUG_OFF.equals(intent.getAction())) {
            AxisLog.disable();
            NativeRtspClient.nativeDisableDebug();
        }
    }
}
