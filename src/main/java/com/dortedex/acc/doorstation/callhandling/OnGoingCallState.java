/*
 * State for a call the user has answered. It holds the call until the user hangs up, the call is
 * abandoned or it fails, and each of these returns to IdleState.
 */
package com.dortedex.acc.doorstation.callhandling;

import android.content.Context;
import android.os.Bundle;

import com.dortedex.lib.analytics.DataAnalyticsManager;

class OnGoingCallState extends AbstractState {
    private final DoorStationCall ongoingCall;

    public OnGoingCallState(DoorStationCall call) {
        this.ongoingCall = call;
    }

    @Override
    public DoorStationCall getCurrentCall() {
        return ongoingCall;
    }

    @Override
    public void onEnter(Context context) {
        DataAnalyticsManager.getInstance().logCrashLogMessage("Entering OnGoingCall state");
    }

    @Override
    public State transition(Context context, DoorStationCallEvent event, Bundle extras) {
        switch (event) {
            case ABANDON_CALL:
            case HANG_UP_BY_USER:
                // Abandon and hang-up both end the call, while a failure calls fail() instead; any
                // other event, remote ones included, leaves the call in progress.
                ongoingCall.end();
                return new IdleState();
            case FAILED:
                ongoingCall.fail();
                return new IdleState();
            default:
                return this;
        }
    }
}
