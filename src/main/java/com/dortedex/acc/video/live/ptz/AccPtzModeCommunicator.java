/*
 * Stores PTZ mode changes in PtzPrefsHelper and reads that same preference back as the initial
 * mode.
 */
package com.dortedex.acc.video.live.ptz;

import com.dortedex.acc.video.PtzPrefsHelper;
import com.dortedex.lib.ptz.communication.PtzModeCommunicator;

public class AccPtzModeCommunicator implements PtzModeCommunicator {

    @Override
    public void onPtzModeChanged(boolean state) {
        PtzPrefsHelper.setPtzMode(state);
    }

    @Override
    public boolean getInitialPtzModeState() {
        return PtzPrefsHelper.usePtz();
    }
}
