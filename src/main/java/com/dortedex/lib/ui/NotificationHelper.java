/*
 * Posts status-bar notifications that open an activity when tapped. Every public overload funnels
 * into the one taking a PendingIntent: the Intent overload wraps its intent in a one-shot
 * immutable PendingIntent, and the gallery overloads first build an image-viewing intent from a
 * file or URI. The deprecated overloads pass an empty channel id, and the plain-text overloads
 * pass an empty Intent. The class holds no state, so calls need no particular order.
 */
package com.dortedex.lib.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import java.io.File;

/**
 * <p>Class, which helps to visualize notifications in Android status bar.</p>
 */
public class NotificationHelper {

    @Deprecated
    public void showNotification(Context context, int smallIcon, String text, String title, int notificationId) {
        // Forwards a new empty Intent and "" as the channel id to the Intent-based overload.
        showNotification(context, smallIcon, text, title, new Intent(), notificationId, "");
    }

    public void showNotification(Context context, int smallIcon, String text, String title, int notificationId, String channelId) {
        showNotification(context, smallIcon, text, title, new Intent(), notificationId, channelId);
    }

    @Deprecated
    public void showGalleryNotification(Context context, File imageName, int smallIcon, String text, String title,
                                        String intentAction, int notificationId) {
        showGalleryNotification(context, Uri.fromFile(imageName), smallIcon, text, title, intentAction, notificationId, "");
    }

    @Deprecated
    public void showGalleryNotification(Context context, Uri imageUri, int smallIcon, String text, String title,
                                        String intentAction, int notificationId) {
        showGalleryNotification(context, imageUri, smallIcon, text, title, intentAction, notificationId, "");
    }

    public void showGalleryNotification(Context context, Uri imageUri, int smallIcon, String text, String title,
                                        String intentAction, int notificationId, String channelId) {
        Intent intent = new Intent(new Intent(intentAction, imageUri));
        intent.setDataAndType(imageUri, "image/*");
        // Lets the activity that handles the intent read the content behind the URI without
        // holding its own permission to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        showNotification(context, smallIcon, text, title, intent, notificationId, channelId);
    }

    public void showNotification(Context context, int smallIcon, String text, String title, Intent intent, int notificationId, String channelId) {
        // Every call uses request code 0; FLAG_ONE_SHOT lets the notification fire its intent only
        // once, and FLAG_IMMUTABLE keeps the wrapped intent from being changed by whoever sends
        // it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(context, smallIcon, text, title, pendingIntent, notificationId, channelId);
    }

    public void showNotification(Context context, int smallIcon, String text, String title, PendingIntent contentIntent, int notificationId, String channelId) {
        // setAutoCancel removes the notification from the status bar once the user taps it.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(text)
                .setContentText(title)
                .setSmallIcon(smallIcon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notify call with an id that is already showing replaces that notification instead of
        // adding a second one.
        manager.notify(notificationId, notification);
    }
}
