/*
 * Resting state of the door station call state machine. Its only way out is to RingingState, when
 * a remote door station starts a call, microphone permission is granted and the factory returns a
 * logged-in DoorStation for the sender. Every other event keeps the machine idle.
 */
package com.dortedex.acc.doorstation.callhandling;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import com.dortedex.acc.doorstation.DoorStationFactory;
import com.dortedex.acc.helpers.PermissionHelper;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;

class IdleState extends AbstractState {
    private final DoorStationFactory factory;
    private final PermissionHelper permissionHelper;

    /**
     * Builds its own factory and permission helper; the two-argument constructor lets callers
     * supply others.
     */
    public IdleState() {
        this(new DoorStationFactory(), new PermissionHelper());
    }

    public IdleState(DoorStationFactory factory, PermissionHelper permissionHelper) {
        this.factory = factory;
        this.permissionHelper = permissionHelper;
    }

    @Override
    public void onEnter(Context context) {
        DataAnalyticsManager.getInstance().logCrashLogMessage("Entering idle state");
    }

    @Override
    public State transition(Context context, DoorStationCallEvent event, Bundle extras) {
        switch (event) {
            case INITIATED_BY_REMOTE:
                if (!permissionHelper.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                    AxisLog.i("No permission to use the microphone. Don't handle call, stay in idle state");
                    return this;
                }
                // Values come from the extras bundle: a missing string gives null and a missing
                // time gives 0, as Bundle defaults do.
                String senderId = extras.getString("serial_number");
                String ipAddress = extras.getString("local_address");
                Long notificationReceivedTime = extras.getLong("notification_received_time");
                DoorStation doorStation = factory.getInstanceAndLogin(context, senderId, ipAddress);
                if (doorStation != null) {
                    return new RingingState(new DoorStationCall(doorStation, notificationReceivedTime));
                } else {
                    // There is no break here, so control falls into default and the state stays
                    // idle.
                    AxisLog.d("Camera was not found in the database. Event is ignored.");
                }
            default:
                return this;
        }
    }
}
