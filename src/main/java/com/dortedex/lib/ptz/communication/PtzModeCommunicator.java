package com.dortedex.lib.ptz.communication;

/**
 * Keeps the PTZ mode (gestures steer the camera) the user chose with the presets panel's switch.
 */
public interface PtzModeCommunicator {

    void onPtzModeChanged(boolean state);

    boolean getInitialPtzModeState();
}
