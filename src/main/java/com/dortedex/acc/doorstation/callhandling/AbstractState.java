/*
 * Base for call states: no current call and empty enter and exit hooks, which subclasses override
 * as needed.
 */
package com.dortedex.acc.doorstation.callhandling;

import android.content.Context;

abstract class AbstractState implements State {

    @Override
    public DoorStationCall getCurrentCall() {
        return null; // By default return null
    }

    @Override
    public void onEnter(Context context) {
    }

    @Override
    public void onExit(Context context) {
    }
}
