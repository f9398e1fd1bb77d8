/*
 * Data-binding base model for one settings row with a title, an optional subtitle, a toggle switch
 * and an optional icon, tied to a shared camera configuration request scheduler. The constructor
 * subscribes to the scheduler's change notifications and error callbacks. On each change,
 * subclasses first get onSchedulerStateChanged, then every bindable property is refreshed through
 * notifyChange; errors go to onSchedulerError. An ACTION_UP seen by onTouch marks the next
 * switchToggled call as a user action, which is forwarded to switchToggledByUser, while other
 * toggles only update switchOn. cleanup detaches both listeners.
 */
package com.dortedex.acc.configuration.camera;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.dortedex.lib.log.AxisLog;

import java.util.Observable;
import java.util.Observer;

public abstract class SwitchViewModel extends BaseObservable {

    public final ObservableField<String> title = new ObservableField<>("");
    public final ObservableField<String> subtitle = new ObservableField<>("");
    public final ObservableBoolean subtitleVisible = new ObservableBoolean(false);
    public final ObservableBoolean switchOn = new ObservableBoolean(false);
    public final ObservableBoolean switchEnabled = new ObservableBoolean(false);
    public final ObservableBoolean switchVisible = new ObservableBoolean(false);
    public final ObservableBoolean iconVisible = new ObservableBoolean(false);
    public final ObservableField<Drawable> iconDrawable = new ObservableField<>();

    private static final float ALPHA_ENABLED_VIEW = 1.0f;
    private static final float ALPHA_DISABLED_VIEW = 0.15f;

    private final CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler;
    /**
     * Set by onTouch when the finger lifts and consumed by the next switchToggled, so toggles
     * caused by data binding are not treated as user requests.
     */
    private boolean userInteraction = false;
    private final Observer modelObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // The subclass hook runs before notifyChange so any state it changes is picked up by
            // the same binding refresh.
            onSchedulerStateChanged();
            notifyChange();
        }
    };
    private final CameraConfigurationRequestScheduler.ErrorListener schedulerErrorListener =
            new CameraConfigurationRequestScheduler.ErrorListener() {
        @Override
        public void onError() {
            onSchedulerError();
        }
    };

    public SwitchViewModel(CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler) {
        this.cameraConfigurationRequestScheduler = cameraConfigurationRequestScheduler;

        this.cameraConfigurationRequestScheduler.addObserver(modelObserver);
        this.cameraConfigurationRequestScheduler.addErrorListener(schedulerErrorListener);
    }

    /**
     * Removes both listeners added in the constructor; until this is called the scheduler keeps
     * calling into this model.
     */
    public void cleanup() {
        cameraConfigurationRequestScheduler.removeErrorListener(schedulerErrorListener);
        cameraConfigurationRequestScheduler.deleteObserver(modelObserver);
    }

    @Bindable
    public boolean isViewEnabled() {
        // The whole row is disabled while the scheduler reports any request in progress, not just
        // this row's request.
        return !cameraConfigurationRequestScheduler.isUpdating();
    }

    @Bindable
    public float getIconAlphaValue() {
        // For example, while the scheduler is updating, isViewEnabled is false and the icon is
        // drawn at 0.15 alpha instead of 1.0.
        return isViewEnabled() ? ALPHA_ENABLED_VIEW : ALPHA_DISABLED_VIEW;
    }

    @Bindable
    public abstract boolean isLoadingIndicationVisible();

    public abstract void iconTapped();

    protected void onSchedulerStateChanged() { }

    protected void onSchedulerError() { }

    protected CameraConfigurationRequestScheduler getScheduler() {
        return cameraConfigurationRequestScheduler;
    }

    /**
     * Always returns false so the touch is not consumed and the switch still toggles itself.
     */
    public boolean onTouch(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            userInteraction = true;
        }
        return false;
    }

    /**
     * Called when the switch has been toggled.
     */
    public void switchToggled(boolean value) {
        switchOn.set(value);

        // Toggles with no preceding ACTION_UP, such as a binding setting switchOn, stop here after
        // the position is stored.
        if (!userInteraction) {
            AxisLog.d("Toggle not initiated by user. No further action needed.");
            return;
        }

        // Cleared before forwarding so a later programmatic toggle is not taken for a user one.
        userInteraction = false;
        switchToggledByUser(value);
    }

    public abstract void switchToggledByUser(boolean value);
}
