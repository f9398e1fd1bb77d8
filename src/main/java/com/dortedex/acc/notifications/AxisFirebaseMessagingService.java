package com.dortedex.acc.notifications;

import android.content.Context;

import com.dortedex.acc.doorstation.DoorStationNotificationHandler;
import com.dortedex.acc.notifications.exceptions.NotificationsException;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The AxisFirebaseMessagingService receives FCM notifications and token updates.
 *
 * When a token update is received the token is stored and Try to register client is called to update the registration.
 *
 * When a notification is received the source is inspected and used to determine which application notification handler
 * should be called for further handling.
 */

public class AxisFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The token is saved before registering because the registrator reads it back from
     * preferences. apply() updates the in-memory preferences at once, so that read sees the new
     * token.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        AxisLog.d("Token Refreshed");

        FcmTokenPrefsHelper fcmTokenPrefsHelper = new FcmTokenPrefsHelper(this);
        fcmTokenPrefsHelper.setToken(refreshedToken);

        AxisLog.i("Try to register app instance for notifications");
        new NotificationRegistrator(this).tryRegisterForNotificationsAsync();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        AxisLog.i("A FCM message was received.");

        // Null messages or data are logged and ignored.
        if( message == null || message.getData() == null) {
            AxisLog.w("Ignoring incoming notification message with value null");
        } else {
            // The notification JSON arrives as a string under the "message" data key.
            String notificationMessageJson = message.getData().get(NotificationApi.FCM_PARAMETER_MESSAGE);
            try {
                String source = NotificationParser.parseSourceFromNotification(notificationMessageJson);
                startNotificationHandler(this, source, notificationMessageJson);
            } catch (NotificationsException e) {
                AxisLog.e("Failed to handle incoming notification with exception ", e.toString());
            }
        }
    }

    private void startNotificationHandler(Context context, String notificationSource, String notificationMessage) {
        // Matching is exact and case-sensitive. Unknown sources are only logged.
        switch (notificationSource) {
            case NotificationApi.FCM_SOURCE_DOOR_STATION:
                DataAnalyticsManager.getInstance().logCrashLogMessage("Received door station push notification.");
                new DoorStationNotificationHandler().handleIncomingMessage(context, notificationMessage);
                break;
            default:
                AxisLog.d("Notification from unhandled source: " + notificationSource);
        }
    }
}
