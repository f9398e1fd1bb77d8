package com.dortedex.acc.doorstation;

import android.os.Handler;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.dortedex.acc.doorstation.callhandling.DoorStationCall;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Responsible for providing updates of the call duration.
 *
 * The CallDurationProvider provides updates of the call duration when the call is in state ONGOING.
 * This is done by utilizing a {@link Timer} that detects the passing of time in one second
 * intervals.
 */
class CallDurationProvider extends BaseObservable implements
        DoorStationCall.DoorStationCallStateListener {

    private final Handler timerHandler = new Handler();
    private final Runnable notifyChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // Binding id of the callDuration property
            notifyPropertyChanged(1);
        }
    };
    private final DoorStationCall call;
    /**
     * Period of the repeating timer task; the first tick runs with no initial delay.
     */
    private static final int ONGOING_CALL_UPDATE_PERIOD = 1000 /* milliseconds */;
    private Timer ongoingCallTimer;

    /**
     * Registers first and then syncs with the current state, so a call that is already ONGOING
     * starts ticking at once.
     */
    public CallDurationProvider(DoorStationCall call) {
        this.call = call;

        call.addListener(this);
        updateFromCallState();
    }

    /**
     * @return Call duration in seconds
     */
    @Bindable
    int getCallDuration() {
        Date start = call.getConnectDate();
        if (start == null) {
            return 0;
        }

        Date end = call.getEndDate();
        if (end == null) {
            end = new Date();
        }

        long diffInMillis = end.getTime() - start.getTime();
        int diffInSec = (int) (diffInMillis / 1000);
        return diffInSec;
    }

    public void cleanup() {
        cancelOngoingTimer();
        call.removeListener(this);
    }

    private void updateFromCallState() {
        if (call.getState() == DoorStationCall.CallState.ONGOING) {
            startTimer();
        } else {
            cancelOngoingTimer();
        }

        notifyChangeRunnable.run();
    }

    private void startTimer() {
        cancelOngoingTimer();
        // A cancelled Timer cannot be scheduled again, so each start uses a new one.
        ongoingCallTimer = new Timer();
        ongoingCallTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the Timer's own thread. The notification is posted to the
                // handler of the thread that created this object.
                timerHandler.post(notifyChangeRunnable);
            }
        }, 0, ONGOING_CALL_UPDATE_PERIOD);
    }

    /**
     * Timer.cancel() may be called repeatedly, so leaving the field set after cancelling is
     * harmless.
     */
    private void cancelOngoingTimer() {
        if (ongoingCallTimer != null) {
            ongoingCallTimer.cancel();
        }
    }

    @Override
    public void onDoorStationCallStateChanged(DoorStationCall.CallState newState) {
        updateFromCallState();
    }
}
