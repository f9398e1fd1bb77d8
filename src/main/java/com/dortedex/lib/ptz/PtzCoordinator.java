package com.dortedex.lib.ptz;

import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

/**
 * Passes the commands made from the user's gestures to the app's PTZ communicator, in the order
 * they are made.
 */
class PtzCoordinator {

    private final PtzCommunicator ptzCommunicator;

    PtzCoordinator(PtzCommunicator ptzCommunicator) {
        this.ptzCommunicator = ptzCommunicator;
    }

    void executeCommand(PtzCenterCommand command) {
        ptzCommunicator.executePtzCenterCommand(command);
    }

    void executeCommand(PtzZoomCommand command) {
        ptzCommunicator.executePtzZoomCommand(command);
    }
}
