/*
 * Turns a switch state into the stored motion_recording_status string: true gives ENABLED's value
 * and false gives DISABLED's.
 */
package com.dortedex.acc.configuration.camera.actionrules;

import com.dortedex.acc.enums.RecordingStatus;

class RecordingStatusDbConverter {

    static String convert(boolean switchOn) {
        RecordingStatus status = switchOn ? RecordingStatus.ENABLED : RecordingStatus.DISABLED;
        return String.valueOf(status.getValue());
    }
}
