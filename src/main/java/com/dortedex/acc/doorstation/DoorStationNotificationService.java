package com.dortedex.acc.doorstation;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dortedex.acc.R;
import com.dortedex.acc.doorstation.callhandling.DoorStationCall;
import com.dortedex.acc.notifications.AccNotificationChannelHelper;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;

import java.util.Random;

/**
 * A Service to handle the incoming notification regarding a Door Station call. An ongoing
 * notification is launched on a call channel using the ringtone, with a full screen intent to
 * the DoorStationCallActivity.
 */
public class DoorStationNotificationService extends Service {

	private static final String INTENT_EXTRA_DOOR_STATION_NAME = "door_station_name";
	private static final String ACTION_START = "action_start_service";
	private static final String ACTION_STOP = "action_stop_service";

	/**
	 * Pairs start() with stop(). While the flag is true, further starts are ignored, and while it
	 * is false, stops are ignored. It is guarded by isRunningLock.
	 */
	private static boolean isRunning = false;
	private static final Object isRunningLock = new Object();

	/**
	 * Creates a new intent for this service with the relevant intent params and starts it.
	 *
	 * @param context Context to start the service from
	 * @param doorStationCall The DoorStationCall regarding details to pass to this service about
	 *                        the call.
	 */
	public static void start(Context context, DoorStationCall doorStationCall) {
		// On Android P and above, the call is ignored when background execution is restricted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				if (activityManager.isBackgroundRestricted()) {
					DataAnalyticsManager.getInstance().logNonFatalError(new Throwable("Incoming " +
							"door station call when background execution was restricted"));
					AxisLog.d("Door station call ignored due to background execution restriction");
					return;
				}
			}

			// The flag is set before the service is started. A concurrent second call therefore
			// returns early even if the first start has not yet reached onStartCommand.
			synchronized (isRunningLock) {
				if (isRunning) {
					AxisLog.d("Tried to start foreground service when already running");
					return;
				}

				isRunning = true;
			}

			Intent intent = new Intent(context, DoorStationNotificationService.class);
			intent.putExtra(INTENT_EXTRA_DOOR_STATION_NAME,
					doorStationCall.getDoorStation().getName());
			intent.setAction(ACTION_START);
			// A service started this way must call startForeground soon. ACTION_START does that in
			// launchRingingNotification.
			context.startForegroundService(intent);
		}
	}

	/**
	 * Creates a new intent for this service to stop it.
	 *
	 * @param context Context to start the service from.
	 */
	public static void stop(Context context) {
		// Below Android O, stop() does nothing, just as start() does nothing there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			synchronized (isRunningLock) {
				if (!isRunning) {
					AxisLog.d("Tried to stop foreground service when not running");
					return;
				}

				// Cleared before the stop intent is sent, so a start() right after can go ahead at
				// once.
				isRunning = false;
			}

			Intent intent = new Intent(context, DoorStationNotificationService.class);
			intent.setAction(ACTION_STOP);
			context.startService(intent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null; // No bindings allowed.
	}

	/**
	 * Checks the intent to see what to do.
	 *
	 * @param intent Intent for the service.
	 * @param flags Additional data about this request.
	 * @param startId A unique ID for this request to start this service.
	 *
	 * @return an int that can tell the system how to handle erroneous situations.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is only logged, and no notification is shown.
		if (intent == null) {
			AxisLog.e("Failed to start DoorStationCallLauncher");
			return super.onStartCommand(null, flags, startId);
		}

		String action = intent.getAction();
		// A null or unknown action is ignored.
		if (action != null) {
			switch (action) {
				case ACTION_START:
					AxisLog.d("Starting door station notification service");
					String doorStationName = intent.getStringExtra(INTENT_EXTRA_DOOR_STATION_NAME);
					launchRingingNotification(doorStationName);
					DataAnalyticsManager.getInstance().logCrashLogMessage("Launched the incoming call notification.");
					break;
				case ACTION_STOP:
					AxisLog.d("Stopping door station notification service");
					stopForegroundService();
					DataAnalyticsManager.getInstance().logCrashLogMessage("Hid the incoming call notification.");
					break;
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Creates an ongoing, high-priority notification on the call channel with the ringtone and a
	 * full screen intent. The notification includes actions to ignore the call or to go to the
	 * call screen inside ACC.
	 */
	private void launchRingingNotification(String doorStationName) {
		// The distinct request codes 0 and 1 keep these two pending intents from being treated as
		// the same one and replacing each other.
		PendingIntent fullScreenIntent =
				DoorStationCallActivity.getNotificationIntent(this, 0, false);
		PendingIntent goToAppIntent =
				DoorStationCallActivity.getNotificationIntent(this, 1, true);

		NotificationCompat.Action goToAppAction = new NotificationCompat.Action(
				0,
				getString(R.string.door_station_notification_action_go_to_app),
				goToAppIntent);

		Intent rejectIntent = new Intent(this, DoorStationActionReceiver.class);
		rejectIntent.setAction("com.dortedex.acc.action.CANCEL_DOOR_STATION_NOTIFICATION");

		// Cancel notification intent
		PendingIntent cancelRingingIntent = PendingIntent.getBroadcast(
				this,
				0,
				rejectIntent,
				PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Action ignoreCallAction = new NotificationCompat.Action(
				0,
				getString(R.string.door_station_notification_action_ignore),
				cancelRingingIntent);

		Uri ringtoneUri = new RingtoneRetriever(this).retrieveRingtoneUri();

		AccNotificationChannelHelper.Channel callChannel =
				AccNotificationChannelHelper.Channel.DOOR_STATION_CALL;
		// The channel has to exist with the ringtone before the notification is posted on its ID.
		AccNotificationChannelHelper.createHighPrioCallNotificationChannel(
				this, callChannel, ringtoneUri);

		Notification notification =
				new NotificationCompat.Builder(this, callChannel.channelId)
						.setSmallIcon(R.drawable.ic_phone)
						.setContentTitle(getString(R.string.door_station_notification_title))
						.setContentText(doorStationName)
						.setPriority(NotificationCompat.PRIORITY_MAX)
						.setCategory(NotificationCompat.CATEGORY_CALL)
						.setAutoCancel(true)
						.setOngoing(true)
						.setFullScreenIntent(fullScreenIntent, true)
						.addAction(ignoreCallAction)
						.addAction(goToAppAction)
						.setTimeoutAfter(30000) // Notification auto-dismisses after 30 seconds.
						.build();

		// The notification ID needs to be unique for each notification that is launched.
		Random random = new Random(System.currentTimeMillis());
		// The generator is seeded with the current time, so each launch draws a new ID.
		int notificationId = random.nextInt();
		startForeground(notificationId, notification);
	}

	private void stopForegroundService() {
		// Removes the ongoing notification before the service stops itself.
		stopForeground(true);
		stopSelf();
	}
}
