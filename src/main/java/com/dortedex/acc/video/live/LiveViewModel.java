/*
 * Backs the live-view toolbar for one device, covering the mic, light and door-unlock buttons.
 * Every colour, icon, checked, enabled and visibility getter reads the current state from the
 * audio transmitter, light handler, door client or feature set each time it is called. The model
 * keeps no state of its own, so views can simply re-query it after any change. Button presses are
 * forwarded to the same collaborators. The mic press toggles between starting and stopping,
 * depending on the transmitter's state at that moment.
 */
package com.dortedex.acc.video.live;

import android.Manifest;
import android.app.Activity;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import bolts.CancellationToken;

import com.dortedex.acc.R;
import com.dortedex.acc.analytics.AccAnalyticsLogger;
import com.dortedex.acc.analytics.AccCategory;
import com.dortedex.acc.analytics.AccEvent;
import com.dortedex.acc.device.lightcontrol.LightControlHandler;
import com.dortedex.acc.doorstation.DoorStationDoorClient;
import com.dortedex.acc.doorstation.permission.MicPermissionPreferences;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.PermissionHelper;
import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.vapix3.VapixDevice;

import static com.dortedex.acc.video.live.LiveViewAudioTransmitter.LiveViewAudioTransmitterState.IDLE;

public class LiveViewModel {
    /**
     * Single permission string shared by both mic-permission checks, so they always test the same
     * permission.
     */
    public static final String MIC_PERMISSION = Manifest.permission.RECORD_AUDIO;

    private final VapixDevice device;
    private final UserRole role;
    private final PermissionHelper permissionHelper;
    private final MicPermissionPreferences micPermissionPreferences;
    private final LivePossibleFeatures livePossibleFeatures;
    private final LightControlHandler lightControlHandler;
    private final LiveViewAudioTransmitter audioTransmitter;
    /**
     * Passed to every startAsync call, so each transmission started from this model reports errors
     * to the same listener.
     */
    private final LiveViewAudioTransmitter.ErrorListener audioTransmissionErrorListener;
    private final DoorStationDoorClient doorStationDoorClient;

    public LiveViewModel(VapixDevice device, UserRole role, PermissionHelper permissionHelper,
                         MicPermissionPreferences micPermissionPreferences,
                         LivePossibleFeatures livePossibleFeatures,
                         LightControlHandler lightControlHandler,
                         LiveViewAudioTransmitter audioTransmitter,
                         LiveViewAudioTransmitter.ErrorListener audioTransmissionErrorListener,
                         DoorStationDoorClient doorStationDoorClient) {
        this.device = device;
        this.role = role;
        this.permissionHelper = permissionHelper;
        this.micPermissionPreferences = micPermissionPreferences;
        this.livePossibleFeatures = livePossibleFeatures;
        this.lightControlHandler = lightControlHandler;
        this.audioTransmitter = audioTransmitter;
        this.audioTransmissionErrorListener = audioTransmissionErrorListener;
        this.doorStationDoorClient = doorStationDoorClient;
    }

    /**
     * Stops all audio transmission.
     */
    public void stopAll() {
        // Stop is only called when the transmitter is not IDLE, so calling stopAll on an idle
        // transmitter makes no call at all.
        if(audioTransmitter.getState() != IDLE) {
            audioTransmitter.stop();
        }
    }

    /**
     * Returns true if the app hasn't been granted mic permission, and the user hasn't permanently
     * denied that permission.
     * @return true if the app should request the mic permission, false if it shouldn't (for any
     * reason)
     */
    public boolean shouldRequestMicPermission(Activity activity) {
        // Requests when not granted and either no decision is recorded yet or the system still
        // offers a rationale. On first use (not granted, no decision) this gives true. After a
        // permanent denial (decision made, no rationale) it gives false.
        return !permissionHelper.hasPermission(activity, MIC_PERMISSION) &&
                (!micPermissionPreferences.isPermissionDecisionMade() ||
                        permissionHelper.shouldShowRequestPermissionRationale(activity, MIC_PERMISSION));
    }

    /**
     * Returns true if the app hasn't been granted mic permission by the user, and the user has already
     * denied that permission.
     * @return true if the dialog explaining permission should be shown, false if it shouldn't (for any
     * reason)
     */
    public boolean shouldShowMicPermissionRationaleDialog(Activity activity) {
        // Among not-granted cases this is exactly the complement of shouldRequestMicPermission
        // (decision made and no rationale). So for a missing permission exactly one of the two
        // methods returns true, and never both.
        return !permissionHelper.hasPermission(activity, MIC_PERMISSION) &&
                micPermissionPreferences.isPermissionDecisionMade() &&
                !permissionHelper.shouldShowRequestPermissionRationale(activity, MIC_PERMISSION);
    }

    public void onMicButtonPressed() {
        LiveViewAudioTransmitter.LiveViewAudioTransmitterState state = audioTransmitter.getState();
        // Any state other than IDLE, including STARTING, falls to the else branch, so pressing
        // again while starting also stops. Analytics are logged only when starting.
        if (state == IDLE) {

            AccAnalyticsLogger.INSTANCE.logEvent(
                    AccCategory.LIVE_VIEW, AccEvent.MIC_ON, EventType.FEATURE
            );

            audioTransmitter.startAsync(device, role, audioTransmissionErrorListener);
        } else {
            audioTransmitter.stop();
        }
    }

    /**
     * The caller's token is passed straight through, so the caller controls cancellation of the
     * toggle.
     */
    public void onLightButtonPressed(CancellationToken ct) {
        lightControlHandler.toggleLight(ct);
    }

    public void onUnlockDoorButtonPressed() {
        // The result is not observed here; the door button's colour and enabled state follow
        // isOpeningDoor instead.
        doorStationDoorClient.unlockDoorAsync(device);
    }

    //Colors
    @ColorRes
    public int getMicButtonColor(){
        // Only STARTING greys the mic out; once transmitting, the normal colour returns so the
        // user can press to stop.
        final boolean isMicDisabled = (audioTransmitter.getState() == LiveViewAudioTransmitter.LiveViewAudioTransmitterState.STARTING);
        return isMicDisabled ? R.color.menu_item_disabled : R.color.menu_item;
    }

    @ColorRes
    public int getLightControlButtonColor(){
        // Mirrors isLightControlButtonEnabled, so colour and enabled state always agree.
        return lightControlHandler.isLightToggleable() ? R.color.menu_item : R.color.menu_item_disabled;
    }

    @ColorRes
    public int getUnlockDoorButtonColor(){
        // Mirrors isUnlockDoorButtonEnabled: greyed out exactly while a door opening is in
        // progress.
        return doorStationDoorClient.isOpeningDoor() ? R.color.menu_item_disabled : R.color.menu_item;
    }

    //Checkeds
    public boolean isMicButtonChecked(){
        // Checked for every non-IDLE state, so a mic that is still starting already shows as
        // checked.
        return audioTransmitter.getState() != LiveViewAudioTransmitter.LiveViewAudioTransmitterState.IDLE;
    }

    public boolean isLightControlButtonChecked(){
        return lightControlHandler.getLightSwitchState() == LightControlHandler.LightSwitch.ON;
    }

    //Icons
    @DrawableRes
    public int getMicIcon(){
        // Same IDLE test as isMicButtonChecked, so the on icon appears from STARTING onward.
        final boolean isStateIdle = audioTransmitter.getState() == IDLE;
        return isStateIdle ? R.drawable.ic_action_mic_off: R.drawable.ic_action_mic_on;
    }

    @DrawableRes
    public int getLightControlIcon(){
        return lightControlHandler.getLightSwitchState() == LightControlHandler.LightSwitch.ON
                ? R.drawable.ic_action_light_on
                : R.drawable.ic_action_light_off;
    }

    @DrawableRes
    public int getUnlockDoorIcon(){
        // The same icon in every state; only colour and enabled change.
        return R.drawable.ic_action_unlock_door;
    }

    //Enabled
    public boolean isLightControlButtonEnabled(){
        return lightControlHandler.isLightToggleable();
    }

    public boolean isUnlockDoorButtonEnabled(){
        // Negation of isOpeningDoor, which blocks repeated unlock presses while one is in
        // progress.
        return doorStationDoorClient.isOpeningDoor() == false;
    }

    //Visibility
    public boolean shouldShowLightControlButton(){
        // The light button is hidden whenever a door is available, and the door button shows only
        // then, so the two are never shown together.
        return livePossibleFeatures.isLightControlSupported() && !livePossibleFeatures.isDoorAvailable();
    }

    public boolean shouldShowMicButton(){
        // Mic visibility depends only on the audio-enabled feature flag, not on the permission
        // state.
        return livePossibleFeatures.isAudioEnabled();
    }

    public boolean shouldShowUnlockDoorButton(){
        return livePossibleFeatures.isDoorAvailable();
    }
}
