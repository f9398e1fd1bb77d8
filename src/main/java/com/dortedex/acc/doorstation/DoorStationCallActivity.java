/*
 * Full-screen activity for the current door station call, which it takes from
 * DoorStationCallManager in onCreate and hands to DoorStationCallFragment through getCall. It
 * turns the screen on over the lock screen, hosts one fragment in the base layout, and finishes
 * itself shortly after the call reports ENDED or FAILED. Leaving through Back or through a user
 * leave hint, such as pressing Home, abandons the call through the manager. The call state
 * listener is added in onCreate and removed in onDestroy.
 */
package com.dortedex.acc.doorstation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.doorstation.callhandling.DoorStationCall;
import com.dortedex.acc.doorstation.callhandling.DoorStationCallManager;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;

public class DoorStationCallActivity extends BaseActivity implements
        DoorStationCallFragment.CallProvider {

    private static final String EXTRA_DISMISS_RINGING_NOTIFICATION_KEY =
            "dismiss_ringing_notification";

    /**
     * Delays before the activity finishes: 1 s after a normal end and 3 s after a failure, so a
     * failure stays on screen longer.
     */
    private static final int ENDED_DISMISS_TIME = 1000;
    private static final int FAILED_DISMISS_TIME = 3000;

    private DoorStationCall call;

    /**
     * Builds the PendingIntent that opens this activity from a notification. id is the request
     * code, so intents with different ids stay separate, and FLAG_UPDATE_CURRENT makes a reused id
     * carry the latest dismiss extra.
     */
    public static PendingIntent getNotificationIntent(Context context, int id,
            boolean dismissRingingNotification) {
        Intent callIntent = new Intent(context, DoorStationCallActivity.class);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.putExtra(EXTRA_DISMISS_RINGING_NOTIFICATION_KEY, dismissRingingNotification);

        PendingIntent fullScreenIntent = PendingIntent.getActivity(context, id,
                callIntent, PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);

        return fullScreenIntent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AxisLog.d("Configuration change detected: " + newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.call = DoorStationCallManager.getInstance().getCurrentCall();

        // With no current call the activity closes at once and the field stays null, which
        // onDestroy checks.
        if (call == null) {
            AxisLog.i("No ongoing call, ending activity");
            finish();
            return;
        }

        // Maybe this activity was created from a notification without the user pressing the ring
        // notification, we need to check the extra to see if we should dismiss the ringing
        // notification.
        if (getIntent().getBooleanExtra(EXTRA_DISMISS_RINGING_NOTIFICATION_KEY, false)) {
            DoorStationNotificationService.stop(this);
        }

        // Registered before the UI is built; a change to ENDED or FAILED then schedules finish.
        call.addListener(callStateListener);

        setContentView(R.layout.activity_setup_base_layout);
        configureWindow();
        createFragment();
        DataAnalyticsManager.getInstance().logCrashLogMessage("Opened door station call activity");

        // Phones are locked to portrait, tablets are not locked to any orientation
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        // This is null when onCreate returned early, and in that case no listener was added.
        if (call != null) {
            call.removeListener(callStateListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        AxisLog.d("Activity going into background because of user choice, abandoning call");
        // onUserLeaveHint fires when the user leaves by choice, such as pressing Home, and not for
        // interruptions like an incoming phone call; the call is abandoned before the activity
        // goes to the background.
        DoorStationCallManager.getInstance().abandonCall(this);
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        AxisLog.d("Back pressed in activity, abandoning call");
        DoorStationCallManager.getInstance().abandonCall(this);
        super.onBackPressed();
    }

    @Override
    public DoorStationCall getCall() {
        return call;
    }

    private void configureWindow() {
        final Window window = getWindow();
        // Together these turn the screen on, show this activity above the keyguard so the call is
        // visible on a locked device, and keep the screen on while the activity is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void createFragment() {
        final String DOOR_STATION_CALL_FRAGMENT_TAG = "DOOR_STATION_CALL_FRAGMENT";
        // After recreation the fragment manager restores the existing fragment, so looking it up
        // by tag first prevents a second copy from being added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                DOOR_STATION_CALL_FRAGMENT_TAG);

        if (fragment == null) {
            fragment = new DoorStationCallFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, DOOR_STATION_CALL_FRAGMENT_TAG)
                    .commit();
        }
    }

    private final DoorStationCall.DoorStationCallStateListener callStateListener =
            new DoorStationCall.DoorStationCallStateListener() {
                @Override
                public void onDoorStationCallStateChanged(DoorStationCall.CallState newState) {
                    // Any other state is ignored here.
                    if (newState == DoorStationCall.CallState.ENDED) {
                        endCall(ENDED_DISMISS_TIME);
                    } else if (newState == DoorStationCall.CallState.FAILED) {
                        endCall(FAILED_DISMISS_TIME);
                    }
                }
            };

    private void endCall(int delayMillis) {
        // Finish the activity after the given delay
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so that finish runs on the UI thread, whichever thread
        // delivered the state change.
        handler.postDelayed(FINISH_ACTIVITY_RUNNABLE, delayMillis);
    }

    private final Runnable FINISH_ACTIVITY_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

}
