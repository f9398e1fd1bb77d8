/*
 * Handles the notification's ignore action by declining the current door station call and
 * recording it in the crash log; any other action is only logged.
 */
package com.dortedex.acc.doorstation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortedex.acc.doorstation.callhandling.DoorStationCallManager;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;

public class DoorStationActionReceiver extends BroadcastReceiver {
    public static final String ACTION_CANCEL = "com.dortedex.acc.action.CANCEL_DOOR_STATION_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        AxisLog.d("Received intent with action: " + intent.getAction());

        // The constant goes first, so a null action compares as false instead of throwing.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            DoorStationCallManager.getInstance().declineCall(context);
            DataAnalyticsManager.getInstance().logCrashLogMessage("Pressed ignore call.");
        }
    }
}
