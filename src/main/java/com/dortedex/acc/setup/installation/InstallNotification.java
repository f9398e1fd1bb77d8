/*
 * Builds and posts the status-bar notifications for device installation on the install channel.
 * The ongoing notification shows a progress bar from 0 to 100 and a text formatted with the
 * current percentage. The first one is returned to the caller rather than posted, and later
 * updates go out under ONGOING_NOTIFICATION_ID. When installation ends, a separate completion
 * notification under its own id reports success or failure and dismisses itself when tapped;
 * removeCompleteNotification withdraws it. Every notification opens the PendingIntent given at
 * construction.
 */
package com.dortedex.acc.setup.installation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.dortedex.acc.R;
import com.dortedex.acc.notifications.AccNotificationChannelHelper;

import java.util.Locale;

class InstallNotification {

    /**
     * The two ids are different, so the completion notification sits alongside the ongoing one
     * instead of replacing it.
     */
    static final int ONGOING_NOTIFICATION_ID = 1;
    static final int COMPLETE_NOTIFICATION_ID = 2;

    private static final int TOTAL_PROGRESS = 100;
    private static final int DEFAULT_PROGRESS = 0;

    private final Context context;
    private final NotificationManager notificationManager;
    private final PendingIntent contentIntent;
    private final String ongoingTitle;
    private final String ongoingContentText;

    /**
     * The ongoing title and progress text are loaded once here and reused for every update.
     */
    InstallNotification(Context context, PendingIntent contentIntent) {
        this.context = context;
        this.contentIntent = contentIntent;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ongoingTitle = context.getString(R.string.install_notification_ongoing_title);
        ongoingContentText = context.getString(R.string.install_notification_ongoing_progress);
    }

    Notification getInitialOngoingNotification() {
        // The ongoing text resource is used as a format pattern that receives the progress
        // integer.
        String contentText = String.format(Locale.getDefault(), ongoingContentText, DEFAULT_PROGRESS);

        NotificationCompat.Builder builder = buildDefaultOptions()
                .setChannelId(AccNotificationChannelHelper.Channel.INSTALL.channelId)
                .setContentTitle(ongoingTitle)
                .setContentText(contentText)
                .setProgress(TOTAL_PROGRESS, DEFAULT_PROGRESS, false);

        return builder.build();
    }

    /**
     * Posting under ONGOING_NOTIFICATION_ID replaces whatever is shown under that id, including
     * the initial notification if the caller posted it with this id. Progress is passed through
     * without clamping.
     */
    void issueUpdateForOngoingNotification(int progress) {
        String contentText = String.format(Locale.getDefault(), ongoingContentText, progress);

        NotificationCompat.Builder builder = buildDefaultOptions()
                .setChannelId(AccNotificationChannelHelper.Channel.INSTALL.channelId)
                .setContentTitle(ongoingTitle)
                .setContentText(contentText)
                .setProgress(TOTAL_PROGRESS, progress, false);

        notificationManager.notify(ONGOING_NOTIFICATION_ID, builder.build());
    }

    void issueCompleteNotification(InstallationStatus installationStatus) {
        String title = context.getString(R.string.install_notification_complete_title);
        String contentText;
        // Only the content text depends on the outcome; the title and ticker are the same for
        // success and failure.
        if (installationStatus.isSuccessful()) {
            contentText = context.getString(R.string.install_notification_complete_success_content_text);
        } else {
            contentText = context.getString(R.string.install_notification_complete_fail_content_text);
        }
        String ticker = context.getString(R.string.install_notification_complete_ticker);

        NotificationCompat.Builder builder = buildDefaultOptions()
                .setChannelId(AccNotificationChannelHelper.Channel.INSTALL.channelId)
                .setContentTitle(title)
                .setContentText(contentText)
                .setTicker(ticker)
                .setAutoCancel(true);

        notificationManager.notify(COMPLETE_NOTIFICATION_ID, builder.build());
    }

    void removeCompleteNotification() {
        notificationManager.cancel(COMPLETE_NOTIFICATION_ID);
    }

    /**
     * Shared base for every notification here: the small icon and the intent opened on tap.
     */
    private NotificationCompat.Builder buildDefaultOptions() {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(contentIntent);
    }
}
