/*
 * Registers the app's notification channels with Android's NotificationManager and does nothing
 * below API 26, where channels do not exist. Channel holds each channel's numeric id, string
 * channel id, and name and description resources. createNotificationChannels registers any of them
 * at default importance. createHighPrioCallNotificationChannel registers one at high importance,
 * with ringtone sound and a shared vibration pattern.
 */
package com.dortedex.acc.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.dortedex.acc.R;
import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal helper for setting up ACC wide used notification channels.
 */
public class AccNotificationChannelHelper {
    /**
     * Built once when the class loads and shared by every call channel that is created.
     */
    private static final long[] RINGING_VIBRATION_PATTERN = createRingingVibrationPattern();

    public enum Channel {
        INSTALL(1, "acc_install_channel", R.string.install_notification_channel_name, R.string.install_notification_channel_description),
        SNAPSHOT(2, "acc_snapshot_channel", R.string.snapshot_saved_notification_channel_name, R.string.snapshot_saved_notification_channel_description),
        EXPORT(3, "acc_export_channel", R.string.save_clips_clip_notification_channel_name, R.string.save_clips_clip_notification_channel_description),
        DOOR_STATION_CALL(4, "acc_door_station_channel", R.string.door_station_notification_channel_name, R.string.door_station_notification_channel_description);

        /**
         * Numeric id, kept apart from the string channelId that Android uses to identify the
         * channel; nothing in this class reads it.
         */
        public final int id;
        public final String channelId;
        public final int channelNameRes;
        public final int channelDescRes;

        Channel(int id, String channelId, int channelNameRes, int channelDescRes) {
            this.id = id;
            this.channelId = channelId;
            this.channelNameRes = channelNameRes;
            this.channelDescRes = channelDescRes;
        }
    }

    /**
     * All the given channels are created in one call, and with no arguments an empty list is
     * passed. Android keeps an existing channel's behaviour, so calling again with the same
     * channelId only refreshes its name and description.
     */
    public static void createNotificationChannels(Context context, Channel... channels) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                List<NotificationChannel> channelList = new ArrayList<>();
                for (Channel channel : channels) {
                    NotificationChannel notificationChannel = new NotificationChannel(channel.channelId,
                            context.getString(channel.channelNameRes), NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setDescription(context.getString(channel.channelDescRes));

                    channelList.add(notificationChannel);
                }
                notificationManager.createNotificationChannels(channelList);
            } else {
                AxisLog.e("Could not get notification manager, install notifications not registered");
            }
        }
    }

    public static void createHighPrioCallNotificationChannel(Context context, Channel callChannel, Uri ringtoneSoundUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(callChannel.channelId,
                        context.getString(callChannel.channelNameRes), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(context.getString(callChannel.channelDescRes));
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();

                // These settings take effect only the first time this channelId is created; later
                // calls cannot change the sound or vibration of the existing channel.
                notificationChannel.setShowBadge(false);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(RINGING_VIBRATION_PATTERN);
                notificationChannel.setSound(ringtoneSoundUri, audioAttributes);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationManager.createNotificationChannel(notificationChannel);
            } else {
                AxisLog.e("Could not get notification manager, install notifications not registered");
            }
        }
    }

    /**
     * Returns 31 entries: index 0 is 0, indices 1 to 29 get 1000 ms, and index 30 keeps the
     * default 0. Android reads odd indices as vibrate times and even indices as pause times, so
     * the pattern is 15 one-second vibrations with one-second gaps, about 29 seconds in all.
     */
    private static long[] createRingingVibrationPattern() {
        int numberOfVibrationPulses = 30;
        long[] vibrationPattern = new long[numberOfVibrationPulses + 1];
        vibrationPattern[0] = 0; // no delay before starting

        int pulseDurationMillis = 1000;
        for (int i = 1; i < numberOfVibrationPulses; i++) {
            vibrationPattern[i] = pulseDurationMillis;
        }

        return vibrationPattern;
    }

}
