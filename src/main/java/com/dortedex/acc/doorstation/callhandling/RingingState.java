/*
 * State for an incoming call that rings and is not yet answered. On entry it logs analytics and
 * alerts the user: on Android 8.0 and later it uses DoorStationNotificationService, and on older
 * versions it opens DoorStationCallActivity. onExit stops the service on the same versions.
 * Answering moves to OnGoingCallState with the same call, while remote end events, decline,
 * timeout, abandon and failure close the call and return to IdleState.
 */
package com.dortedex.acc.doorstation.callhandling;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dortedex.acc.analytics.AnalyticsDoorStation;
import com.dortedex.acc.doorstation.DoorStationCallActivity;
import com.dortedex.acc.doorstation.DoorStationNotificationService;
import com.dortedex.lib.analytics.DataAnalyticsManager;

class RingingState extends AbstractState {
    private final DoorStationCall ongoingCall;
    RingingState(DoorStationCall call) {
        this.ongoingCall = call;
    }

    @Override
    public DoorStationCall getCurrentCall() {
        return ongoingCall;
    }

    @Override
    public void onEnter(Context context) {
        DataAnalyticsManager.getInstance().logCrashLogMessage("Entering ringing state");
        AnalyticsDoorStation.logCallRinging(ongoingCall);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DoorStationNotificationService.start(context, ongoingCall);
        } else {
            Intent i = new Intent(context, DoorStationCallActivity.class);
            // The context need not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    @Override
    public void onExit(Context context) {
        // Only the service is stopped here; the activity started on older versions is not closed
        // by this method.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DoorStationNotificationService.stop(context);
        }
    }

    @Override
    public State transition(Context context, DoorStationCallEvent event, Bundle extras) {
        switch (event) {
            case NO_ANSWER_BY_REMOTE:
            case ACCEPTED_BY_REMOTE:
            case DECLINED_BY_USER:
            case TIMEOUT_REACHED:
            case ABANDON_CALL:
                ongoingCall.end();
                return new IdleState();
            case ANSWERED_BY_USER:
                ongoingCall.connect();
                return new OnGoingCallState(ongoingCall);
            case FAILED:
                ongoingCall.fail();
                return new IdleState();
            default:
                return this;
        }
    }
}
