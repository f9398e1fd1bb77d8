/*
 * Alerts the user to an incoming door station call according to the phone's ringer mode: nothing
 * in silent mode, a repeating vibration in vibrate mode, and in normal mode the ringtone plus
 * vibration when the system vibrate-when-ringing setting is 1. The ringtone is looked up
 * asynchronously and stored when the listener fires, so stop cancels a pending lookup and also
 * stops a ringtone that has already started; stop also cancels vibration.
 */
package com.dortedex.acc.doorstation;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import com.dortedex.lib.log.AxisLog;

class DoorStationRingingNotifier {
	private static final int INFINITE_VIBRATION = 0;
	/**
	 * With repeat index 0 the whole pattern loops (no delay, vibrate 1000 ms, pause 1000 ms) until
	 * stop cancels the vibrator.
	 */
	private static final long[] VIBRATION_PATTERN = {0, 1000, 1000}; // no delay, vibrate for one sec, pause for one sec, repeat
	private static final String SYSTEM_SETTING_SHOULD_VIBRATE_FOR_EVENTS = "vibrate_when_ringing";
	/**
	 * Default returned when the setting is absent, which counts as not enabled.
	 */
	private static final int SYSTEM_SETTING_DOES_NOT_EXIST = 0;
	private static final int SYSTEM_SETTING_ENABLED = 1;

	private final Context context;
	private final AudioManager audioManager;
	private final Vibrator vibrator;
	private final RingtoneRetriever ringtoneRetriever;

	private Ringtone ringtone;

	DoorStationRingingNotifier(Context context) {
		this(context, (AudioManager) context.getSystemService(Context.AUDIO_SERVICE),
				(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE),
				new RingtoneRetriever(context));
	}

	/**
	 * Takes its services as parameters so they can be replaced; the vibrator may be null, which
	 * hasVibrator checks before any use.
	 */
	DoorStationRingingNotifier(Context context, AudioManager audioManager, Vibrator vibrator,
	                           RingtoneRetriever ringtoneRetriever) {
		this.context = context;
		this.audioManager = audioManager;
		this.vibrator = vibrator;
		this.ringtoneRetriever = ringtoneRetriever;
	}

	void start() {
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				startVibrationPattern();
				break;

			case AudioManager.RINGER_MODE_NORMAL:
				findRingtoneAndPlayAsync();
				if (shouldVibrateWhenRinging()) {
					startVibrationPattern();
				}
				break;

			default:
				// Should never do anything else but silent, vibrate or normal.
				AxisLog.w("Unhandled ringer mode: " + audioManager.getRingerMode());
		}
	}

	void stop() {
		ringtoneRetriever.cancel();
		if (isRingtoneAvailable()) {
			ringtone.stop();
		}

		if (hasVibrator()) {
			vibrator.cancel();
		}
	}

	private void startVibrationPattern() {
		if (!hasVibrator()) {
			return;
		}

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
			vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, INFINITE_VIBRATION));
		} else {
			vibrator.vibrate(VIBRATION_PATTERN, INFINITE_VIBRATION);
		}
	}

	private boolean hasVibrator() {
		return vibrator != null && vibrator.hasVibrator();
	}

	private boolean shouldVibrateWhenRinging() {
		return SYSTEM_SETTING_ENABLED ==
			Settings.System.getInt(context.getContentResolver(),
			SYSTEM_SETTING_SHOULD_VIBRATE_FOR_EVENTS, SYSTEM_SETTING_DOES_NOT_EXIST);
	}

	private boolean isRingtoneAvailable() {
		return ringtone != null;
	}

	private void findRingtoneAndPlayAsync() {
		ringtoneRetriever.retrieveRingtoneAsync(
				new RingtoneRetriever.RingtoneRetrieverListener() {
					@Override
					public void onRingtoneRetrieved(Ringtone retrievedRingtone) {
						// Stored even when null; only a non-null ringtone is played and later
						// stopped.
						ringtone = retrievedRingtone;
						if (ringtone != null) {
							ringtone.play();
						}
					}
				});
	}
}
