package com.dortedex.acc.doorstation;

import android.content.Context;
import android.os.Bundle;

import com.dortedex.acc.doorstation.callhandling.DoorStationCallManager;
import com.dortedex.acc.doorstation.callhandling.DoorStationNotificationMessage;
import com.dortedex.acc.notifications.exceptions.NotificationsException;
import com.dortedex.lib.log.AxisLog;

/**
 * Handles all incoming notifications from a door station.
 */
public class DoorStationNotificationHandler {
	public static final String BUNDLE_KEY_NOTIFICATION_RECEIVED_TIME = "notification_received_time";

	/**
	 * Handles an incoming remote notification.
	 *
	 * @param context Context from where the door station call needs to be started.
	 * @param remoteData String containing the notification message.
	 */
	public void handleIncomingMessage(Context context, String remoteData) {
		// Taken before parsing so that the time reflects arrival rather than processing.
		long notificationReceivedTime = System.currentTimeMillis();
		try {
			DoorStationNotificationMessage doorStationNotificationMessage =
					DoorStationNotificationMessage.buildFromRemoteData(remoteData);

			String senderSerialNumber = doorStationNotificationMessage.getSenderId();
			String senderIpAddress = doorStationNotificationMessage.getIpAddress();
			Bundle data = new Bundle();
			// Only the received-time key is a shared constant. Readers of these two entries must
			// use the same literal strings.
			data.putString("serial_number", senderSerialNumber);
			data.putString("local_address", senderIpAddress);
			data.putLong(BUNDLE_KEY_NOTIFICATION_RECEIVED_TIME, notificationReceivedTime);

			DoorStationCallManager doorStationCallManager = DoorStationCallManager.getInstance();
			doorStationCallManager.changeCallState(context,
					doorStationNotificationMessage.getEventType(), data);
		} catch (NotificationsException e) {
			AxisLog.e("Failed to handle incoming notification with exception ", e);
		}
	}
}
