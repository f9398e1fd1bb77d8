/*
 * Contract for each call state: lifecycle callbacks, plus a transition that returns the next
 * state, possibly itself.
 */
package com.dortedex.acc.doorstation.callhandling;

import android.content.Context;
import android.os.Bundle;

interface State {
    DoorStationCall getCurrentCall();
    void onEnter(Context c);
    void onExit(Context c);
    State transition(Context c, DoorStationCallEvent event, Bundle extras);
}
