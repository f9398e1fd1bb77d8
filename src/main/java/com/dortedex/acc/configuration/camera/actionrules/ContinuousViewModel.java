/*
 * Drives the continuous recording switch row. Camera data arrives through updateCursor from the
 * loader with id 1; its stored continuous_recording_status sets the switch position, whether the
 * switch can be used, and whether the warning icon for a missing action rule shows. A user toggle
 * sets isUpdateRequested and asks the scheduler to change the continuous rule. When the scheduler
 * reports that update finished without failure, the switch state is written to the camera's
 * database row; on failure the switch is flipped back. Tapping the icon shows the warning dialog
 * when a handler was set.
 */
package com.dortedex.acc.configuration.camera.actionrules;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.Bindable;

import bolts.CancellationTokenSource;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.CameraConfigurationRequestScheduler;
import com.dortedex.acc.configuration.camera.SwitchViewModel;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.acc.enums.RecordingStatus;
import com.dortedex.lib.log.AxisLog;

public class ContinuousViewModel extends SwitchViewModel implements CursorLoaderListener.CursorListener {

    /**
     * True from a user toggle until the scheduler reports that update finished or failed; while
     * true, database refreshes keep the user's switch position.
     */
    private boolean isUpdateRequested;

    private final RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter;
    private Camera camera;
    /**
     * Optional and set after construction; iconTapped only logs while it is null.
     */
    private ActionRuleWarningDialogHandler actionRuleWarningDialogHandler;

    public ContinuousViewModel(Context context,
                               CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler) {
        this(context, new RuntimeCameraDatabaseWriter(context.getContentResolver()), cameraConfigurationRequestScheduler);
    }

    ContinuousViewModel(Context context,
                        RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter,
                        CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler) {
        super(cameraConfigurationRequestScheduler);

        this.runtimeCameraDatabaseWriter = runtimeCameraDatabaseWriter;

        title.set(context.getString(R.string.camera_configuration_continuous_title));

        subtitleVisible.set(true);
        subtitle.set(context.getString(R.string.camera_configuration_continuous_subtitle));

        // Set the icon for warning.
        Resources resources = context.getResources();
        // The drawable is always set, but shown only when updateActionRule sets iconVisible.
        iconDrawable.set(ResourcesCompat.getDrawable(resources, R.drawable.ic_warning, null));
    }

    public void setActionRuleWarningDialogHandler(ActionRuleWarningDialogHandler actionRuleWarningDialogHandler) {
        this.actionRuleWarningDialogHandler = actionRuleWarningDialogHandler;
    }

    @Override
    public void switchToggledByUser(boolean value) {
        AxisLog.d("Switching continuous recording to: " + (value ? "on" : "off"));
        isUpdateRequested = true;
        CancellationTokenSource cts = new CancellationTokenSource();
        // A new token source is created for each request.
        getScheduler().configureContinuousRecordingActionRuleAsync(value, cts.getToken());
    }

    @Override
    public void iconTapped() {
        if (actionRuleWarningDialogHandler == null) {
            AxisLog.w("Warning dialog tapped without handler attached");
            return;
        }
        actionRuleWarningDialogHandler.showDialog();
    }

    @Override
    public void updateCursor(int id, Cursor data) {
        switch (id) {
            // Camera loader
            case 1:
                // Null, empty or closed cursors are ignored, leaving the previous camera and
                // switch state in place.
                if (data != null && data.getCount() > 0 && !data.isClosed()) {
                    // camera must be set here before a successful update, since
                    // onSchedulerStateChanged uses its id for the database write.
                    camera = CameraCursorTransformer.transform(data);
                    updateActionRule(data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSchedulerStateChanged() {

        // Scheduler changes that arrive while no request of this row is pending are ignored.
        if (didUpdateRequestFinishSuccessfully()) {
            isUpdateRequested = false;
            // Stores the switch's current position, converted to the database status value, in the
            // camera's row.
            runtimeCameraDatabaseWriter.updateRuntimeCameraInDatabaseAsync(camera.getMyAxisCameraLocalDatabaseId(),
                    "continuous_recording_status",
                    RecordingStatusDbConverter.convert(switchOn.get()));
        }
    }

    @Override
    protected void onSchedulerError() {
        // For example, if the user turned the switch on and the continuous update failed, the
        // switch goes back to off.
        if (didUpdateRequestFail()) {
            isUpdateRequested = false;

            // Invert the button's state when update request fails.
            switchOn.set(!switchOn.get());
        }
    }

    @Override
    @Bindable
    public boolean isLoadingIndicationVisible() {
        // Shows the spinner only while the continuous recording update runs, not for other
        // scheduler work.
        return getScheduler().isUpdatingContinuousRecording();
    }

    private void updateActionRule(Cursor data) {
        // Only the first row of the cursor is read.
        data.moveToFirst();

        RecordingStatus cameraDatabaseStatus = RecordingStatus.valueOf(data.getInt(data.getColumnIndex("continuous_recording_status")));
        boolean isToggleEnabled = false;  // Start by not switchable.
        boolean isActionRuleMissing = false;  // Start by no missing action rule.

        if (isUpdateRequested) {
            AxisLog.w("Database updated while user request was sent");
        }

        // While a request is pending the user's chosen position wins; otherwise only ENABLED turns
        // the switch on and every other status turns it off.
        boolean updatedRuleEnabled = isUpdateRequested ? switchOn.get() : cameraDatabaseStatus == RecordingStatus.ENABLED;

        // Any known status other than NO_ACTION_RULE makes the switch usable; NO_ACTION_RULE
        // disables it and shows the warning icon; UNKNOWN leaves the switch disabled without the
        // icon.
        if (cameraDatabaseStatus != RecordingStatus.UNKNOWN && cameraDatabaseStatus != RecordingStatus.NO_ACTION_RULE) {
            isToggleEnabled = true;
            isActionRuleMissing = false;
        } else if (cameraDatabaseStatus == RecordingStatus.NO_ACTION_RULE) {
            isToggleEnabled = false;
            isActionRuleMissing = true;
        }

        switchOn.set(updatedRuleEnabled);
        switchEnabled.set(isToggleEnabled);
        // Once camera data has arrived, the switch is always visible, even while disabled.
        switchVisible.set(true);
        iconVisible.set(isActionRuleMissing);
    }

    private boolean didUpdateRequestFinishSuccessfully() {
        CameraConfigurationRequestScheduler continuousRequestScheduler = getScheduler();

        // Success means this row's request is pending, the scheduler is no longer updating
        // continuous recording, and it reports no failure for it.
        return isUpdateRequested &&
                !continuousRequestScheduler.isUpdatingContinuousRecording() &&
                !continuousRequestScheduler.hasContinuousRecordingFailure();
    }

    private boolean didUpdateRequestFail() {
        return isUpdateRequested &&
                getScheduler().hasContinuousRecordingFailure();
    }

}
