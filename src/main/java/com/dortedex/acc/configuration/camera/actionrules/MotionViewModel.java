/*
 * Drives the motion recording switch row on a camera configuration screen. The camera cursor from
 * loader 1 sets whether the switch is on, whether it can be toggled and whether the warning icon
 * shows. A user toggle sets isUpdateRequested and asks the shared scheduler to change the action
 * rule. The scheduler hooks then either write the new state to the runtime camera table or flip
 * the switch back, and both paths clear isUpdateRequested. The camera field is set only once
 * loader 1 has delivered a row, and the success path reads it.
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

public class MotionViewModel extends SwitchViewModel implements CursorLoaderListener.CursorListener {

    private final RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter;
    private ActionRuleWarningDialogHandler actionRuleWarningDialogHandler;

    /**
     * True from a user toggle until the scheduler reports success or failure. While it is true,
     * cursor updates keep the user's switch value instead of the stored one.
     */
    private boolean isUpdateRequested;
    private Camera camera;

    public MotionViewModel(Context context,
                           CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler) {
        this(context,
                new RuntimeCameraDatabaseWriter(context.getContentResolver()),
                cameraConfigurationRequestScheduler);
    }

    /**
     * Package-private constructor that takes the database writer from outside; the public
     * constructor builds the writer from the context's content resolver.
     */
    MotionViewModel(Context context,
                    RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter,
                    CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler) {
        super(cameraConfigurationRequestScheduler);
        this.runtimeCameraDatabaseWriter = runtimeCameraDatabaseWriter;

        title.set(context.getString(R.string.camera_configuration_motion_title));
        subtitleVisible.set(true);
        subtitle.set(context.getString(R.string.camera_configuration_motion_subtitle));

        Resources resources = context.getResources();
        iconDrawable.set(ResourcesCompat.getDrawable(resources, R.drawable.ic_warning, null));
    }

    public void setActionRuleWarningDialogHandler(ActionRuleWarningDialogHandler actionRuleWarningDialogHandler) {
        this.actionRuleWarningDialogHandler = actionRuleWarningDialogHandler;
    }

    @Override
    public void switchToggledByUser(boolean newState) {
        AxisLog.d("Switching motion recording to: " + (newState ? "on" : "off"));
        // Set before the request is sent, so the scheduler hooks treat the next state change as
        // the result of this toggle.
        isUpdateRequested = true;
        CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
        getScheduler().configureMotionRecordingActionRuleAsync(newState, cancellationTokenSource.getToken());
    }

    @Override
    public void iconTapped() {
        // The handler comes only from the setter; without one, the tap is logged and ignored.
        if (actionRuleWarningDialogHandler == null) {
            AxisLog.w("Warning dialog tapped without handler attached");
            return;
        }
        actionRuleWarningDialogHandler.showDialog();
    }

    @Override
    public void updateCursor(int loaderId, Cursor cursor) {
        // Only loader 1 with a non-empty, open cursor is used; any other loader id or an empty
        // result leaves the switch as it is.
        if (loaderId == 1
                && cursor != null
                && cursor.getCount() > 0
                && !cursor.isClosed()) {
            camera = CameraCursorTransformer.transform(cursor);
            updateActionRule(cursor);
        }
    }

    @Override
    @Bindable
    public boolean isLoadingIndicationVisible() {
        return getScheduler().isUpdatingMotionRecording();
    }

    @Override
    protected void onSchedulerStateChanged() {
        // Writes the switch's current value, as the ENABLED or DISABLED code in string form, into
        // the motion_recording_status column of this camera's runtime row.
        if (didUpdateSucceed()) {
            isUpdateRequested = false;
            runtimeCameraDatabaseWriter.updateRuntimeCameraInDatabaseAsync(
                    camera.getMyAxisCameraLocalDatabaseId(),
                    "motion_recording_status",
                    RecordingStatusDbConverter.convert(switchOn.get()));
        }
    }

    @Override
    protected void onSchedulerError() {
        if (didUpdateFail()) {
            isUpdateRequested = false;
            resetSwitch();
        }
    }

    private void updateActionRule(Cursor cursor) {
        cursor.moveToFirst();
        int motionRecordingStatus = cursor.getInt(
                cursor.getColumnIndex("motion_recording_status"));
        RecordingStatus recordingStatus =
                RecordingStatus.valueOf(motionRecordingStatus);

        // Example: with status ENABLED and no pending request, the switch turns on. With
        // NO_ACTION_RULE it turns off, becomes disabled and the warning icon shows. With UNKNOWN
        // it is disabled and no icon shows.
        boolean newSwitchOnState = isUpdateRequested
                ? switchOn.get()
                : recordingStatus == RecordingStatus.ENABLED;

        boolean newSwitchEnabledState = recordingStatus != RecordingStatus.UNKNOWN
                && recordingStatus != RecordingStatus.NO_ACTION_RULE;

        boolean newIconVisible = recordingStatus == RecordingStatus.NO_ACTION_RULE;

        switchOn.set(newSwitchOnState);
        switchEnabled.set(newSwitchEnabledState);
        switchVisible.set(true);
        iconVisible.set(newIconVisible);
    }

    /**
     * A pending request counts as a success once the scheduler has stopped updating motion
     * recording and reports no failure for it.
     */
    private boolean didUpdateSucceed() {
        return isUpdateRequested
                && !getScheduler().isUpdatingMotionRecording()
                && !getScheduler().hasMotionRecordingFailure();
    }

    private boolean didUpdateFail() {
        return isUpdateRequested
                && getScheduler().hasMotionRecordingFailure();
    }

    /**
     * Inverts switchOn, which undoes the user's toggle when switchOn already holds the requested
     * state.
     */
    private void resetSwitch() {
        switchOn.set(!switchOn.get());
    }
}
