/*
 * Registers a messaging token with a notification server through a new AccWsNotificationClient
 * built from the given authorization helper.
 */
package com.dortedex.lib.notification;

import android.content.Context;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.accws.AccWsNotificationClient;
import com.dortedex.lib.notification.accws.exceptions.AccWsNotificationsException;

public class MessagingRegistrator {

    public void registerForNotifications(Context context,
                                         NotificationAuthorizationHelper authorizationHelper,
                                         String amazonUrl,
                                         String applicationType,
                                         String token) {
        // A null token only logs a warning, and nothing is sent.
        if (token != null) {
            try {
                new AccWsNotificationClient(authorizationHelper).registerApplicationInstance(amazonUrl,
                        token,
                        applicationType);
                AxisLog.d("Token received and registered in amazon server.");
            } catch (AccWsNotificationsException e) {
                // Failures of this exception type end here with an error log, so the method
                // returns normally; other exception types are not caught.
                AxisLog.e("Token was not registered in server: " + e);
            }
        } else {
            AxisLog.w("Token error. No token received from google.");
        }
    }
}
