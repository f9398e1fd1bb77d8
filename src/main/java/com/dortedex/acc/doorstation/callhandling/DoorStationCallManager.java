/*
 * Keeps one process-wide current State, starting in IdleState, and changes it only through events.
 * Each event is logged and may be dropped when its sender serial differs from the current call's
 * door station. Otherwise it is handed to the current state's transition, whose returned state
 * becomes current. Reads and transitions share one lock. A transition runs the old state's onExit
 * before the swap and the new state's onEnter after it, and a flag rejects any nested change of
 * state during those hooks.
 */
package com.dortedex.acc.doorstation.callhandling;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;

/**
 * This class acts as a call handling state machine: it receives events that might affect
 * the current call (call initiated remotely, user answers...), and delegates the actual
 * stream handling to instances implementing the {@link State} interface.
 */
public class DoorStationCallManager {

    /**
     * 30000 ms, that is 30 seconds.
     */
    public static final int CALL_TIMEOUT_MILLIS = 30000;

    /**
     * True only while onExit and onEnter run; read and written under currentStateLock.
     */
    private boolean isTransitioning;

    /**
     * Change to {@link java.util.concurrent.locks.ReentrantReadWriteLock} if the need for read and write locks
     * separately would arise in the future
     */
    private final Object currentStateLock = new Object();
    private State currentState;

    // ---------------- Singleton ----------------

    private static final class DoorStationCallManagerSingleton {
        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation creates INSTANCE exactly once.
         */
        static final DoorStationCallManager INSTANCE = new DoorStationCallManager(new IdleState());
    }

    public static DoorStationCallManager getInstance() {
        return DoorStationCallManagerSingleton.INSTANCE;
    }

    // Package-private
    DoorStationCallManager(State initialState) {
        // Takes any starting state instead of the IdleState the singleton uses.
        this.currentState = initialState;
    }

    // ---------------- Public methods ----------------

    public DoorStationCall getCurrentCall() {
        synchronized (currentStateLock) {
            // Delegates to the state; a state that keeps the AbstractState default returns null.
            return currentState.getCurrentCall();
        }
    }

    public void answerCall(Context context) {
        changeCallState(context, DoorStationCallEvent.ANSWERED_BY_USER);
    }

    public void declineCall(Context context) {
        changeCallState(context, DoorStationCallEvent.DECLINED_BY_USER);
    }

    public void hangUpCall(Context context) {
        changeCallState(context, DoorStationCallEvent.HANG_UP_BY_USER);
    }

    public void abandonCall(Context context) {
        changeCallState(context, DoorStationCallEvent.ABANDON_CALL);
    }

    public void failCall(Context context) {
        changeCallState(context, DoorStationCallEvent.FAILED);
    }

    public void timeoutCall(Context context) {
        changeCallState(context, DoorStationCallEvent.TIMEOUT_REACHED);
    }

    public void changeCallState(
            Context context,
            DoorStationCallEvent event,
            Bundle bundle) {

        // Logged before the lock is taken, so ignored events are recorded too.
        DataAnalyticsManager.getInstance().logCrashLogMessage("Received event: " + event.name());

        synchronized (currentStateLock) {
            AxisLog.d(String.format("Received event: %s. In state: %s", event.name(), getStateName(currentState)));

            // getCurrentCall takes the same lock again, which Java's reentrant monitors allow.
            if (shouldIgnoreEventBasedOnSenderId(bundle)) {
                String sender = getEventSender(bundle);
                AxisLog.d("Event sender (" + sender + ") is different than for ongoing call, event is ignored");
                return;
            }

            // The current state picks the next one; returning itself means no transition happens.
            transitionTo(context, currentState.transition(context, event, bundle));
        }
    }

    // ---------------- Private methods ----------------

    private void transitionTo(Context context, State newState) {

        synchronized (currentStateLock) {

            // An identity comparison: returning the same instance skips onExit and onEnter
            // entirely.
            if (newState == this.currentState) {
                return;
            }

            // The lock is reentrant, so a hook that calls changeCallState on the same thread
            // reaches this point. If that yields a different state, it throws rather than nesting
            // transitions; another thread would block on the lock instead.
            if (isTransitioning) {
                throw new IllegalStateException("Cannot change state in the middle of a state transition");
            }

            try {
                isTransitioning = true;

                AxisLog.d(String.format("Transitioning from %s to %s", getStateName(this.currentState), getStateName(newState)));

                // The old state cleans up, then the field is swapped, then the new state starts,
                // so during onEnter getCurrentCall already reads the new state.
                this.currentState.onExit(context);
                this.currentState = newState;
                newState.onEnter(context);

            } finally {
                // Clears the flag even when a hook throws. currentState is then left as it was:
                // the old state if onExit threw, the new one if onEnter threw.
                isTransitioning = false;
            }
        }
    }

    private static String getStateName(State state) {
        return state.getClass().getSimpleName();
    }

    private void changeCallState(Context context, DoorStationCallEvent event) {
        changeCallState(context, event, null);
    }

    /**
     * Ignores an event only when all of these hold: a current call exists, a bundle is given, it
     * carries a serial, and that serial differs from the call's station. For example, a call from
     * "A" with an event from "B" is ignored, while an event without a serial is handled.
     */
    private boolean shouldIgnoreEventBasedOnSenderId(Bundle bundle) {

        DoorStationCall call = getCurrentCall();

        if (call == null) {
            return false;
        }

        if (bundle == null) {
            return false;
        }

        String eventSenderSerialNumber = getEventSender(bundle);
        if (eventSenderSerialNumber == null) {
            return false;
        }

        // If there is an ongoing call and the event is from another sender,
        // then ignore it (only listen to events from the sender of ongoing call)
        String ongoingCallSerialNumber = call.getDoorStation().getSerial();

        // TextUtils.equals is null-safe; the sender is non-null here, so a null station serial
        // never matches it.
        return !TextUtils.equals(ongoingCallSerialNumber, eventSenderSerialNumber);
    }

    private String getEventSender(Bundle bundle) {
        // The key must match the one event senders put in the bundle; a missing key yields null
        // and the event is not filtered.
        return bundle == null ? null : bundle.getString("serial_number");
    }
}
