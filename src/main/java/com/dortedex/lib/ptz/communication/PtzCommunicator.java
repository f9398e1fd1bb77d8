package com.dortedex.lib.ptz.communication;

import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

import java.util.List;

/**
 * Sends PTZ commands to the camera. Implemented by the app.
 */
public interface PtzCommunicator {

    void executePtzCenterCommand(PtzCenterCommand ptzCenterCommand);

    void executePtzZoomCommand(PtzZoomCommand ptzZoomCommand);

    void executePtzGoToPresetCommand(PtzPreset ptzPreset);

    /**
     * Returns the camera's presets; may block, so it is called off the main thread.
     */
    List<PtzPreset> executePtzGetPresets();
}
