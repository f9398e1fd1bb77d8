/*
 * Keeps pending resolution and frame-rate edits for one camera stream profile next to the initial
 * values read from storage. It pushes a combined profile to the camera through the scheduler, and
 * it saves the edited columns once the scheduler reports that the push finished without failure.
 * The setters store an edit together with the ContentValues to write later, then notify observers.
 * The getters fall back to the initial value while no edit is set, so a value counts as changed
 * only when its effective value differs from the initial one. Each scheduler notification runs
 * handleConfigurationSchedulerChange, which merges the pending ContentValues into one database
 * update, clears them and notifies observers again.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import bolts.CancellationTokenSource;

import com.dortedex.acc.configuration.camera.CameraConfigurationRequestScheduler;
import com.dortedex.acc.device.resolution.ResolutionConverter;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseWriter;
import com.dortedex.lib.log.AxisLog;

import java.util.Observable;
import java.util.Observer;

public class VideoQualityConfigurationSender extends Observable {

    /**
     * Sentinel for "no frame-rate edit": while fps holds it, getFps returns initialFps instead.
     */
    public static final int FPS_UNDEFINED = -1;

    private final CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler;
    private final StreamProfileDatabaseWriter streamProfileDatabaseWriter;

    private int fps = FPS_UNDEFINED;
    private int initialFps = FPS_UNDEFINED;

    /**
     * An empty string means no resolution edit, so getResolution falls back to initialResolution.
     */
    private String resolution = "";
    private String initialResolution = "";

    /**
     * Columns to write for each kind of edit once the camera accepts it; both are cleared after
     * being copied into a save.
     */
    private ContentValues resolutionContentValues = new ContentValues();
    private ContentValues fpsContentValues = new ContentValues();

    /**
     * Shared by both setters, so the last setResolution or setFps call decides which row a
     * combined save updates.
     */
    private long streamProfileBaseId;

    VideoQualityConfigurationSender(CameraConfigurationRequestScheduler configurationRequestScheduler,
                                    StreamProfileDatabaseWriter databaseWriter) {

        cameraConfigurationRequestScheduler = configurationRequestScheduler;
        // Field initializers run before the constructor body, so schedulerObserver already exists
        // here; from now on every scheduler notification calls handleConfigurationSchedulerChange.
        cameraConfigurationRequestScheduler.addObserver(schedulerObserver);

        streamProfileDatabaseWriter = databaseWriter;
    }

    VideoQualityConfigurationSender(Context context, long accCameraBaseId) {

        this(new CameraConfigurationRequestScheduler(context, accCameraBaseId),
                new StreamProfileDatabaseWriter(context.getContentResolver()));
    }

    public void setResolution(String resolution, ContentValues contentValues, long streamProfileCameraBaseId) {

        this.resolution = resolution;
        // The caller's object is stored as is, so the clear in handleConfigurationSchedulerChange
        // also empties the instance the caller passed.
        this.resolutionContentValues = contentValues;
        this.streamProfileBaseId = streamProfileCameraBaseId;

        setChangedAndNotify();
    }

    public String getResolution() {

        // Example: before any setResolution this returns the initial value, so
        // hasChangedResolution is false.
        if (TextUtils.isEmpty(resolution)) {
            return initialResolution;
        }

        return resolution;
    }

    public void setInitialResolution(String initialResolution) {

        this.initialResolution = initialResolution;

        setChangedAndNotify();
    }

    public void setFps(int fps, ContentValues content, long streamProfileCameraBaseId) {

        this.fps = fps;
        this.fpsContentValues = content;
        this.streamProfileBaseId = streamProfileCameraBaseId;

        setChangedAndNotify();
    }

    public int getFps() {

        // A deliberate edit to -1 can't be told apart from no edit and reads as the initial value.
        if (fps == FPS_UNDEFINED) {
            return initialFps;
        }

        return fps;
    }

    public void setInitialFps(int initialFps) {
        this.initialFps = initialFps;

        setChangedAndNotify();
    }

    public CameraConfigurationRequestScheduler getScheduler() {
        return cameraConfigurationRequestScheduler;
    }

    public boolean isUpdating() {
        return cameraConfigurationRequestScheduler.isUpdating();
    }

    boolean hasFailed() {
        return cameraConfigurationRequestScheduler.hasUpdatingFailure();
    }

    boolean hasChangedValues() {
        return hasChangedFps() || hasChangedResolution();
    }

    void updateCameraHighStreamProfileAsync() {

        // Sends nothing when neither value differs from its initial value.
        if (!hasChangedValues()) {
            return;
        }

        // Builds one profile from the effective values, so an unchanged value is sent with its
        // initial setting alongside the edited one.
        StreamProfile streamProfile = new StreamProfile(
                "ACC_High",
                null,
                getFps(),
                ResolutionConverter.parseDigitalResolution(getResolution()));

        // The token source is not kept, so this request can't be cancelled from here.
        cameraConfigurationRequestScheduler.updateStreamProfileAsync(streamProfile, new CancellationTokenSource().getToken());
    }

    void handleConfigurationSchedulerChange() {

        ContentValues valuesToSave = new ContentValues();

        // Values are saved only when something changed, the stream profile request is no longer
        // running and it didn't fail.
        if (didStreamProfileUpdateRequestSucceed()) {

            if (hasChangedFps()) {
                AxisLog.d("Finished updating FPS values on camera, saving to db...");
                valuesToSave.putAll(fpsContentValues);
                fpsContentValues.clear();
            }

            if (hasChangedResolution()) {
                AxisLog.d("Finished updating resolution on camera, saving to db...");
                valuesToSave.putAll(resolutionContentValues);
                resolutionContentValues.clear();
            }
        }

        // Skips the database write when nothing qualified, for example while the request is still
        // running.
        if (valuesToSave.size() != 0) {
            streamProfileDatabaseWriter.updateAsync(valuesToSave, streamProfileBaseId);
        }

        // Always notifies, so observers can refresh busy and enabled state even when nothing was
        // saved.
        setChangedAndNotify();
    }

    private boolean didStreamProfileUpdateRequestSucceed() {
        return hasChangedValues() &&
                !cameraConfigurationRequestScheduler.isUpdatingStreamProfile() &&
                !cameraConfigurationRequestScheduler.hasStreamProfileUpdateFailure();
    }

    private boolean hasChangedFps() {
        // Example: with initialFps 30, an unset fps gives 30 and no change, while fps 15 counts as
        // a change.
        return getFps() != initialFps;
    }

    private boolean hasChangedResolution() {
        return !getResolution().equals(initialResolution);
    }

    private void setChangedAndNotify() {
        setChanged();
        notifyObservers();
    }


    /**
     * Ignores the notification's arguments and re-evaluates everything from the scheduler's
     * current state.
     */
    private final Observer schedulerObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            handleConfigurationSchedulerChange();
        }
    };

}
