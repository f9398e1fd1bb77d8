/*
 * Keeps a local ON/OFF view of one camera light and changes the light over VAPIX through
 * LightControlClient. requestLightStatusFromDeviceAsync reads the current level once. If the reply
 * has the light1 key, it sets the state and unlocks toggling; until then toggleLight does nothing.
 * Each toggle locks the handler, asks the camera for level 0 or 100, and flips the local state
 * only if that request succeeds. It then unlocks whether the request succeeded, failed or was
 * cancelled. The listener is told on lock and again on unlock, so a UI can show a busy and then a
 * settled control.
 */
package com.dortedex.acc.device.lightcontrol;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.analytics.AccAnalyticsLogger;
import com.dortedex.acc.analytics.AccCategory;
import com.dortedex.acc.analytics.AccEvent;
import com.dortedex.acc.data.Camera;
import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.lightcontrol.LightControlClient;

import java.util.Map;

/**
 * LightControl handler can initialize the light control to latest state by requesting the state from the
 * device and start toggling the light control.
 *
 * @see LightControlHandler#requestLightStatusFromDeviceAsync(CancellationToken)
 */
public class LightControlHandler {
    /**
     * This key's value in the level reply is parsed as the light level. A reply without it leaves
     * the state and the toggle lock unchanged.
     */
    private static final String LIGHT_CHECK_KEY = "light1";
    private static final int MIN_LIGHT_LEVEL = 0;
    private static final int MAX_LIGHT_LEVEL = 100;
    /**
     * The same light number is sent with both the level read and the level write.
     */
    private static final int LIGHT_ID = 1;

    private final LightControlStatusListener listener;
    private LightControlClient lightControlClient;
    /**
     * Starts OFF and changes only after a successful read or write, so it can differ from the
     * camera until the first status read completes.
     */
    private LightSwitch state;
    private VapixDevice vapixDevice;

    /**
     * False until the first status read succeeds, and false again while a level write is pending;
     * toggleLight ignores calls while it is false.
     */
    private boolean isToggleable;

    /**
     * Both public constructors end here with a new LightControlClient; this package-private one
     * accepts a client directly.
     */
    LightControlHandler(VapixDevice vapixDevice, LightControlStatusListener listener,
                        LightControlClient lightControlClient) {
        state = LightSwitch.OFF;
        isToggleable = false;
        this.vapixDevice = vapixDevice;
        this.listener = listener;
        this.lightControlClient = lightControlClient;
    }

    public LightControlHandler(Camera camera, String password, LightControlStatusListener listener) {
        this(new VapixDevice(camera.getAddress(), camera.getPort(), camera.getUsername(), password,
                camera.getSerialNumber()), listener);
    }

    public LightControlHandler(VapixDevice vapixDevice, LightControlStatusListener listener) {
        this(vapixDevice, listener, new LightControlClient());
    }

    /**
     * This triggers a request to see if the light should be on or off. This request goes asynchronously.
     */
    public void requestLightStatusFromDeviceAsync (CancellationToken ct) {
        lightControlClient.getLightControlLevelAsync(vapixDevice, LIGHT_ID, ct)
                .onSuccess(new Continuation<Map<String, String>, Void>() {
                    @Override
                    public Void then(Task<Map<String, String>> task) throws Exception {
                        // Float.valueOf throws NumberFormatException on a non-numeric value. The
                        // task then faults, the continuation below logs it, and toggling stays
                        // locked.
                        if (task.getResult().containsKey(LIGHT_CHECK_KEY)) {
                            float lightLevel = Float.valueOf(task.getResult().get(LIGHT_CHECK_KEY));
                            state = getLightSwitchStatus(lightLevel);
                            // This is the only path in the read that unlocks toggling and notifies
                            // the listener.
                            finishRequest();
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR, ct)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // Logs faults from the request or from the success continuation; a
                        // cancellation through ct is not a fault and is not logged.
                        if (task.isFaulted()) {
                            AxisLog.exception(task.getError());
                        }

                        return null;
                    }
                });
    }

    public boolean isLightToggleable() {
        return isToggleable;
    }

    public LightSwitch getLightSwitchState() {
        return state;
    }

    public void toggleLight(CancellationToken ct) {
        // Ignores taps before the first successful status read and while an earlier write is still
        // pending.
        if (!isToggleable) {
            return;
        }

        switch (state) {
            case ON:
                // Looks like user is trying to turn the light control off
                isToggleable = false; //Handler is now busy
                // Called after the lock is set, so a listener that reads isLightToggleable sees
                // the busy state.
                listener.onLightStateChanged();
                updateLightLevelOnCameraAsync(MIN_LIGHT_LEVEL, ct);
                break;
            case OFF:
                // Looks like user is trying to turn the light control on
                AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.LIVE_VIEW, AccEvent.LIGHT_ON, EventType.FEATURE);
                isToggleable = false; //Handler busy
                listener.onLightStateChanged();
                updateLightLevelOnCameraAsync(MAX_LIGHT_LEVEL, ct);
                break;
            default:
                break;
        }
    }

    /**
     * Any level above 0 counts as ON: 0.5 gives ON, and 0 gives OFF.
     */
    private LightSwitch getLightSwitchStatus(float lightLevel) {
        return (lightLevel > 0) ? LightSwitch.ON : LightSwitch.OFF;
    }

    private LightSwitch toggleLightSwitchStatus(LightSwitch stateIn) {
        return (stateIn == LightSwitch.ON) ? LightSwitch.OFF : LightSwitch.ON;
    }

    /**
     * Used by both toggle directions; toggleLight passes 0 to switch off and 100 to switch on.
     */
    private void updateLightLevelOnCameraAsync(final int level, CancellationToken ct) {
        lightControlClient.setLightControlLevelAsync(vapixDevice, LIGHT_ID, level, ct)
                .onSuccess(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // Flips the state instead of deriving it from level. This matches because
                        // toggleLight chose the level opposite to the state, and the lock blocks
                        // another toggle in between.
                        state = toggleLightSwitchStatus(state);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR, ct)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // Runs on success, failure and cancellation alike, so a write always
                        // unlocks the handler. On failure or cancellation, the state keeps its old
                        // value.
                        if (task.isFaulted()) {
                            AxisLog.exception(task.getError());
                        }

                        finishRequest();
                        return null;
                    }
                });
    }

    /**
     * The only place that re-enables toggling; it also notifies the listener so it can redraw with
     * the settled state.
     */
    private void finishRequest() {
        isToggleable = true;
        listener.onLightStateChanged();
    }

    public enum LightSwitch {
        ON,
        OFF
    }

    public interface LightControlStatusListener {
        void onLightStateChanged();
    }
}
