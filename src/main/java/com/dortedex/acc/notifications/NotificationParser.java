/*
 * Extracts parts of an FCM notification message JSON string, whose source sits at
 * payload.event.Source. Each step wraps JSON errors in a NotificationsException.
 */
package com.dortedex.acc.notifications;

import com.dortedex.acc.notifications.exceptions.NotificationsException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser {
    /**
     * Private, so the class is used only through its static helpers.
     */
    private NotificationParser() {

    }

    public static JSONObject getPayload(String notificationMessage) throws NotificationsException {
        try {
            return new JSONObject(notificationMessage).getJSONObject(NotificationApi.FCM_PARAMETER_PAYLOAD);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification message payload", e);
        }
    }

    /**
     * Package-level entry point that the messaging service uses to route a message by its source.
     */
    static String parseSourceFromNotification(String notificationMessage) throws NotificationsException {
        return getSource(notificationMessage);
    }

    private static JSONObject getEvent(String notificationMessage) throws NotificationsException {
        try {
            return getPayload(notificationMessage).getJSONObject(NotificationApi.FCM_PARAMETER_EVENT);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification message event type", e);
        }
    }

    private static String getSource(String notificationMessage) throws NotificationsException {
        try {
            return getEvent(notificationMessage).getString(NotificationApi.FCM_PARAMETER_SOURCE);
        } catch (JSONException e) {
            // Unlike the other two steps, this exception keeps no cause but includes the whole
            // message text. A failure at the payload or event level passes through with its own
            // message.
            throw new NotificationsException("Failed to parse source from notification message: " + notificationMessage);
        }
    }
}
