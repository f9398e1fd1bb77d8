/*
 * Tracks one door station call as a set of timestamps plus a failed flag, from which getState
 * derives ringing, ongoing, ended or failed. connect, end and fail stamp the current time, check
 * the allowed source state where required, and notify listeners with the new state. Durations are
 * whole seconds from integer division. Reads and changes of state synchronise on the call object,
 * while the listener list is a copy-on-write list.
 */
package com.dortedex.acc.doorstation.callhandling;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DoorStationCall {

    public enum CallState {
        RINGING,
        ONGOING,
        ENDED,
        FAILED
    }

    public interface DoorStationCallStateListener {
        void onDoorStationCallStateChanged(CallState state);
    }

    /**
     * Copy-on-write, so listeners may add or remove themselves while notifyListeners iterates.
     */
    private final List<DoorStationCallStateListener> listeners = new CopyOnWriteArrayList<>();

    private final DoorStation doorStation;

    /**
     * Set at construction, so ringing is counted from then unless the recovery constructor
     * supplies a date.
     */
    private Date ringingStartDate = new Date();
    private Date connectDate;
    private Date endDate;
    private boolean isCallFailed = false;

    /**
     * Epoch milliseconds, compared with System.currentTimeMillis; 0 means unknown.
     */
    private final long initiatedByRemoteReceivedTime;

    DoorStationCall(DoorStation doorStation) {
        this(doorStation, 0);
    }

    DoorStationCall(DoorStation doorStation, long initiatedByRemoteReceivedTime) {
        this.doorStation = doorStation;
        this.initiatedByRemoteReceivedTime = initiatedByRemoteReceivedTime;
    }

    DoorStationCall(DoorStation doorStation,
                    boolean isCallFailed,
                    Date ringingStartDate,
                    Date connectDate,
                    Date endDate) {

        // The timestamps are then replaced, so a recovered call resumes in whatever state they
        // imply.
        this(doorStation, 0 /*Call is recovered, no time available*/);
        this.isCallFailed = isCallFailed;
        this.ringingStartDate = ringingStartDate;
        this.connectDate = connectDate;
        this.endDate = endDate;
    }

    public DoorStation getDoorStation() {
        return doorStation;
    }

    /**
     * Order matters: fail also sets endDate, yet a failed call reports FAILED, and an ended call
     * reports ENDED even when connectDate is set.
     */
    public synchronized CallState getState() {
        if (isCallFailed) {
            return CallState.FAILED;

        } else if (endDate != null) {
            return CallState.ENDED;

        } else if (connectDate != null) {
            return CallState.ONGOING;
        }

        return CallState.RINGING;
    }

    public int getDurationSinceInitiatedByRemoteReceived() {
        // An unknown time gives 0 rather than the time since the epoch.
        if (initiatedByRemoteReceivedTime == 0) {
            return 0;
        }
        // For example, received 4,500 ms ago gives 4.
        return (int) ((System.currentTimeMillis() - initiatedByRemoteReceivedTime) / 1000);
    }

    public synchronized Date getConnectDate() {
        // Returns a copy so callers cannot change the stored Date; getEndDate does the same.
        return connectDate == null ? null : new Date(connectDate.getTime());
    }

    public synchronized Date getEndDate() {
        return endDate == null ? null : new Date(endDate.getTime());
    }

    public synchronized int getRingingDuration() {

        Date ringingEndDate;

        // Example: ringing from t=0 ms and connected at t=12,400 ms is ONGOING, so ringing ends at
        // the connect date: 12400 / 1000 = 12.
        switch (getState()) {

            case RINGING:
                // The call is still ringing, ringing lasts until the current time
                ringingEndDate = new Date();
                break;
            case ONGOING:
                // The call has connected, ringing ended at connect time
                ringingEndDate = connectDate;
                break;
            case FAILED:
            case ENDED:
                // Ringing ended at connect time, or at end time if never connected
                ringingEndDate = connectDate != null ? connectDate : endDate;
                break;
            default:
                ringingEndDate = new Date();
                break;
        }

        return (int) ((ringingEndDate.getTime() - ringingStartDate.getTime()) / 1000);
    }

    public synchronized boolean isDisconnected() {
        CallState state = getState();
        return state == CallState.ENDED || state == CallState.FAILED;
    }

    public void addListener(DoorStationCallStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DoorStationCallStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only a ringing call can connect; a second connect throws because the state is then ONGOING.
     */
    synchronized void connect() {

        if (getState() != CallState.RINGING) {
            throw new IllegalStateException("Invalid state: " + getState());
        }

        connectDate = new Date();
        notifyListeners();
    }

    /**
     * Ending a call that has already ended or failed throws.
     */
    synchronized void end() {

        if (getState() != CallState.RINGING && getState() != CallState.ONGOING) {
            throw new IllegalStateException("Invalid state: " + getState());
        }

        endDate = new Date();
        notifyListeners();
    }

    /**
     * No state check: any call can fail, even one that has ended, and its endDate is overwritten.
     */
    synchronized void fail() {
        isCallFailed = true;
        endDate = new Date();
        notifyListeners();
    }

    /**
     * Runs while the caller holds the call's monitor, so listeners are invoked inside that lock;
     * getState re-enters it, as Java monitors allow.
     */
    private void notifyListeners() {
        for (DoorStationCallStateListener listener : listeners) {
            listener.onDoorStationCallStateChanged(getState());
        }
    }
}
