/*
 * Registers this app instance for push notifications through MessagingRegistrator, passing the ACC
 * WS host, the application type and the stored FCM token. Registration runs on a background
 * thread, and only once the site resources URL is ready and an access token is stored; otherwise
 * the call does nothing.
 */
package com.dortedex.acc.notifications;

import android.content.Context;

import bolts.Task;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.MessagingRegistrator;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;

import java.util.concurrent.Callable;

public class NotificationRegistrator {
    private final Context context;
    private final AuthPrefsHelper authPrefsHelper;
    private final MessagingRegistrator messagingRegistrator;
    private final FcmTokenPrefsHelper fcmTokenPrefsHelper;

    public NotificationRegistrator(Context context) {
        this(context, new AuthPrefsHelper(context), new MessagingRegistrator(), new FcmTokenPrefsHelper(context));
    }

    /**
     * Package-private so the collaborators can be passed in directly; the public constructor
     * builds default ones from the context.
     */
    NotificationRegistrator(Context context, AuthPrefsHelper authPrefsHelper,
                            MessagingRegistrator messagingRegistrator, FcmTokenPrefsHelper fcmTokenPrefsHelper) {
        this.context = context;
        this.authPrefsHelper = authPrefsHelper;
        this.messagingRegistrator = messagingRegistrator;
        this.fcmTokenPrefsHelper = fcmTokenPrefsHelper;
    }

    public Task<Void> tryRegisterForNotificationsAsync() {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                // Both checks run when the task runs, not when it is requested, and if either
                // fails the task still completes with null. The token passed on may be null if
                // none was stored.
                if(SiteResourcesUrlHolder.isReady() && authPrefsHelper.isAccessTokenStored()) {
                    AxisLog.i("ACC WS Url ready, access token stored, register for notifications");
                    messagingRegistrator.registerForNotifications(context, new AccWsAuthorizationProvider(),
                            SiteResourcesUrlHolder.getAccwsHost(), NotificationApi.NOTIFICATIONS_APPLICATION_TYPE,
                            fcmTokenPrefsHelper.getToken());
                }
                return null;
            }
        });
    }
}
