/*
 * Backs the audio on/off switch. A user toggle marks an update as requested and asks the scheduler
 * to configure audio. The scheduler's state and error callbacks then either persist the new status
 * to the database or flip the switch back. Camera rows from loader 1 supply both the camera needed
 * for the database write and the stored switch position. While an update is requested or a status
 * is still waiting, the switch keeps its user-set position instead of the stored one. A status
 * reached before any camera row is held in pendingAudioStatus and written once the first row
 * arrives.
 */
package com.dortedex.acc.configuration.camera.videoaudio.audio;

import android.content.Context;
import android.database.Cursor;

import androidx.databinding.Bindable;

import bolts.CancellationTokenSource;
import bolts.Task;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.CameraConfigurationRequestScheduler;
import com.dortedex.acc.configuration.camera.SwitchViewModel;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.device.audio.AudioStatus;
import com.dortedex.acc.device.audio.AudioStatusDatabaseWriter;

import java.util.concurrent.Callable;

public class AudioSwitchViewModel extends SwitchViewModel implements CursorLoaderListener.CursorListener {

    private final AudioStatusDatabaseWriter audioStatusDatabaseWriter;
    /**
     * Camera from the latest row; null until loader 1 delivers one, and database writes are
     * deferred while it is null.
     */
    private Camera camera;
    /**
     * True from a user toggle until the scheduler reports success or failure; both scheduler
     * callbacks do nothing while it is false.
     */
    private boolean isUpdateRequested;
    /**
     * Status from a successful update that arrived before any camera row; written once a row
     * is delivered.
     */
    private AudioStatus pendingAudioStatus;

    public AudioSwitchViewModel(Context context, CameraConfigurationRequestScheduler scheduler) {
        this(context, new AudioStatusDatabaseWriter(context.getContentResolver()), scheduler);
    }

    AudioSwitchViewModel(Context context, AudioStatusDatabaseWriter audioStatusDatabaseWriter,
                         CameraConfigurationRequestScheduler scheduler) {
        super(scheduler);
        this.audioStatusDatabaseWriter = audioStatusDatabaseWriter;

        title.set(context.getString(R.string.camera_configuration_audio_title));
        subtitleVisible.set(true);
        subtitle.set(context.getString(R.string.camera_configuration_audio_subtitle));

        // The switch is usable from the start, before any camera row has loaded.
        switchEnabled.set(true);
        switchVisible.set(true);
    }

    @Override
    public void switchToggledByUser(boolean checked) {
        isUpdateRequested = true;
        CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
        // The status later written to the database is read from switchOn, not from checked.
        getScheduler().configureAudioAsync(checked, cancellationTokenSource.getToken());
    }

    @Override
    public void iconTapped() {
    }

    @Override
    protected void onSchedulerStateChanged() {
        // Success means an update was requested, audio is no longer updating, and no audio failure
        // is reported; for example, a switch turned on then yields ENABLED.
        if (didUpdateSucceed()) {
            isUpdateRequested = false;
            AudioStatus audioStatus = switchOn.get() ? AudioStatus.ENABLED : AudioStatus.DISABLED;
            writeToDatabaseAsync(audioStatus);
        }
    }

    @Override
    protected void onSchedulerError() {
        // On failure, the switch flips back; a user who turned audio on sees it off again.
        if (didUpdateFail()) {
            isUpdateRequested = false;
            resetSwitch();
        }
    }

    @Override
    @Bindable
    public boolean isLoadingIndicationVisible() {
        // The loading indicator follows the scheduler's audio update flag, not isUpdateRequested.
        return getScheduler().isUpdatingAudio();
    }

    @Override
    public void updateCursor(int id, Cursor cursor) {
        // Loader 1 delivers the camera row
        if (id == 1 && cursor != null && cursor.getCount() > 0 && !cursor.isClosed()
                && cursor.moveToFirst()) {
            camera = CameraCursorTransformer.transform(cursor);
            // updateSwitchState runs before the pending write is taken, so it still sees
            // pendingAudioStatus and keeps the user's position.
            updateSwitchState(cursor);
            // The camera is now known, so the deferred status is written. The field is cleared
            // first, so writeToDatabaseAsync does not park it again.
            if (pendingAudioStatus != null) {
                AudioStatus audioStatus = pendingAudioStatus;
                pendingAudioStatus = null;
                writeToDatabaseAsync(audioStatus);
            }
        }
    }

    private void updateSwitchState(Cursor cursor) {
        int audioStatusColumnIndex = cursor.getColumnIndex("audio_status");
        AudioStatus audioStatus = AudioStatus.valueOf(cursor.getInt(audioStatusColumnIndex));

        boolean switchStatus;
        // During a request or a pending write, the stored value may still be the old one, so the
        // switch keeps its current position rather than snapping back.
        if (isUpdateRequested || pendingAudioStatus != null) {
            switchStatus = switchOn.get();
        } else {
            // Only ENABLED turns the switch on; DISABLED, UNKNOWN and UNSUPPORTED leave it off.
            switchStatus = audioStatus == AudioStatus.ENABLED;
        }
        switchOn.set(switchStatus);
    }

    private boolean didUpdateSucceed() {
        return isUpdateRequested && !getScheduler().isUpdatingAudio() && !getScheduler().hasAudioFailure();
    }

    private boolean didUpdateFail() {
        return isUpdateRequested && getScheduler().hasAudioFailure();
    }

    private void resetSwitch() {
        // Inverts the current position, undoing the toggle that started the request.
        switchOn.set(!switchOn.get());
    }

    private void writeToDatabaseAsync(final AudioStatus audioStatus) {
        // Without a camera there is no serial number or video source to write against, so the
        // status is parked; a later status replaces an earlier one.
        if (camera == null) {
            pendingAudioStatus = audioStatus;
            return;
        }
        // Runs the write on a background thread; the returned task is not kept, and camera is read
        // when the task runs.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                audioStatusDatabaseWriter.writeAudioStatus(audioStatus, camera.getSerialNumber(), camera.getVideoSource());
                return null;
            }
        });
    }
}
