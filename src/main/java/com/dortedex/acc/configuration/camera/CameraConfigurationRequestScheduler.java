/*
 * Queues configuration changes for one camera and tracks which kinds are in progress or have
 * failed. Each public configure or update method sets its bit in an updating bitmask, notifies
 * observers, then submits a runnable. The runnable reads the camera row, runs the matching
 * configuration task, blocks until it ends and clears the bit, setting the error bit if the task
 * faulted. Bit changes happen under bitmaskLock; observers are notified on the UI thread, while
 * ErrorListeners are called on the worker thread. With the default single-thread executor,
 * requests run one at a time in submission order.
 */
package com.dortedex.acc.configuration.camera;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.configuration.camera.actionrules.ActionRulesConfiguration;
import com.dortedex.acc.configuration.camera.videoaudio.audio.AudioConfiguration;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.streamprofiles.StreamProfilesConfiguration;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.database.DeviceParamDatabaseReader;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.List;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraConfigurationRequestScheduler extends Observable {

    /**
     * Bit flags for the two masks. Each request kind owns one distinct bit, and zero means idle in
     * the updating mask and no error in the error mask.
     */
    private static final int BITMASK_VALUE_IDLE = 0b000;
    private static final int BITMASK_VALUE_NO_ERROR = 0b000;
    private static final int BITMASK_VALUE_MOTION_RECORDING = 0b001;
    private static final int BITMASK_VALUE_CONTINUOUS_RECORDING = 0b010;
    private static final int BITMASK_VALUE_STREAM_PROFILE = 0b100;
    /**
     * Distinct from the three lower bits, so all four kinds can be set together; for example,
     * motion plus audio gives 0b1001.
     */
    private static final int BITMASK_VALUE_AUDIO = 0b1000;

    private final Context context;

    /**
     * Row id appended to the camera content URI each time a request runs, so every request reads
     * the row as it is at that moment.
     */
    private final long cameraBaseId;
    private final ActionRulesConfiguration actionRulesConfiguration;
    private final StreamProfilesConfiguration streamProfilesConfiguration;
    private final AudioConfiguration audioConfiguration;
    private final DeviceParamDatabaseReader deviceParamDatabaseReader;
    /**
     * Runs the queued requests; each request blocks its worker thread until the camera task
     * completes.
     */
    private final ExecutorService configurationRequestsExecutor;
    /**
     * Volatile so the getters can read without the lock; the only writes happen under bitmaskLock.
     */
    private volatile int updatingBitmaskState = BITMASK_VALUE_IDLE;
    private volatile int errorBitmask = BITMASK_VALUE_NO_ERROR;
    private final AuthPrefsHelper authPrefsHelper;
    
    private final Object bitmaskLock = new Object();
    /**
     * Copy-on-write list, so listeners may be added or removed while notifyError iterates.
     */
    private final List<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();

    /**
     * Uses a single-thread executor by default, which keeps requests strictly sequential.
     */
    public CameraConfigurationRequestScheduler(Context context, long cameraBaseId) {
        this(context,
                cameraBaseId,
                new ActionRulesConfiguration(),
                new StreamProfilesConfiguration(),
                new AudioConfiguration(),
                new DeviceParamDatabaseReader(context.getContentResolver()),
                Executors.newSingleThreadExecutor(),
                new AuthPrefsHelper());
    }

    /**
     * Takes every collaborator, including the executor, from the caller.
     */
    CameraConfigurationRequestScheduler(Context context, long cameraBaseId,
                                        ActionRulesConfiguration actionRulesConfiguration,
                                        StreamProfilesConfiguration streamProfilesConfiguration,
                                        AudioConfiguration audioConfiguration,
                                        DeviceParamDatabaseReader deviceParamDatabaseReader,
                                        ExecutorService executorService,
                                        AuthPrefsHelper authPrefsHelper) {
        this.context = context;
        this.actionRulesConfiguration = actionRulesConfiguration;
        this.streamProfilesConfiguration = streamProfilesConfiguration;
        this.audioConfiguration = audioConfiguration;
        this.deviceParamDatabaseReader = deviceParamDatabaseReader;
        this.cameraBaseId = cameraBaseId;
        this.configurationRequestsExecutor = executorService;
        this.authPrefsHelper = authPrefsHelper;
    }

    /**
     * True while any request kind has its bit set; for example, a pending stream profile update
     * alone gives 0b100.
     */
    public boolean isUpdating() {
        return updatingBitmaskState != BITMASK_VALUE_IDLE;
    }

    /**
     * Stays true until each failed kind is started again, since only the start of a request clears
     * its error bit.
     */
    public boolean hasUpdatingFailure() {
        return errorBitmask != BITMASK_VALUE_NO_ERROR;
    }

    /**
     * Queues enabling or disabling the motion recording action rule; returns at once and reports
     * the outcome only through the bitmasks, observers and error listeners.
     */
    public void configureMotionRecordingActionRuleAsync(final boolean shouldBeEnabled, final CancellationToken ct) {
        final int bitmaskValue = BITMASK_VALUE_MOTION_RECORDING;
        // Sets the bit before queuing, so isUpdatingMotionRecording is already true while the
        // request waits behind others.
        setBitmasksStartUpdatingAndNotify(bitmaskValue);
        addCameraConfigurationRequestToQueue(bitmaskValue, new Runnable() {
            @Override
            public void run() {
                Camera camera;
                VapixDevice vapixDevice;
                // The cursor is closed once camera and device are built; getVapixDevice needs it
                // open to read the site id.
                try (Cursor cameraCursor = getCameraCursor()) {
                    camera = CameraCursorTransformer.transform(cameraCursor);
                    vapixDevice = getVapixDevice(camera, cameraCursor);
                }
                // The multi-port status comes from stored device parameters, not from the camera,
                // so it is whatever was last stored for this serial number.
                Task<Void> task = actionRulesConfiguration.configureMotionRecordingActionRuleAsync(
                        vapixDevice,
                        camera.getVideoSource(),
                        readMultiPortMultiViewStatusFromDatabase(camera.getSerialNumber()),
                        shouldBeEnabled,
                        ct);
                try {
                    // Blocks this worker until the task ends, so the next queued request does not
                    // start before this one finishes.
                    task.waitForCompletion();
                } catch (InterruptedException e) {
                    AxisLog.d("Configuration task for motion recording was interrupted.");
                } finally {
                    // Also runs after an interrupt; the updating bit is then cleared, but the
                    // error bit is set only if the task had already faulted.
                    setBitmasksFinishedUpdatingAndNotify(bitmaskValue, task);
                }
            }
        });
    }

    public boolean isUpdatingMotionRecording() {
        return isUpdatingStateSet(BITMASK_VALUE_MOTION_RECORDING);
    }

    public boolean hasMotionRecordingFailure() {
        return isErrorStateSet(BITMASK_VALUE_MOTION_RECORDING);
    }

    /**
     * Same flow as the motion request, but with its own bit and the continuous recording rule.
     */
    public void configureContinuousRecordingActionRuleAsync(final boolean shouldBeEnabled, final CancellationToken ct) {
        final int bitmaskValue = BITMASK_VALUE_CONTINUOUS_RECORDING;
        setBitmasksStartUpdatingAndNotify(bitmaskValue);
        addCameraConfigurationRequestToQueue(bitmaskValue, new Runnable() {
            @Override
            public void run() {
                Camera camera;
                VapixDevice vapixDevice;
                try (Cursor cameraCursor = getCameraCursor()) {
                    camera = CameraCursorTransformer.transform(cameraCursor);
                    vapixDevice = getVapixDevice(camera, cameraCursor);
                }
                Task<Void> task = actionRulesConfiguration.configureContinuousRecordingActionRuleAsync(
                        vapixDevice,
                        camera.getVideoSource(),
                        readMultiPortMultiViewStatusFromDatabase(camera.getSerialNumber()),
                        shouldBeEnabled,
                        ct);
                try {
                    task.waitForCompletion();
                } catch (InterruptedException e) {
                    AxisLog.d("Configuration task for continuous recording was interrupted.");
                } finally {
                    setBitmasksFinishedUpdatingAndNotify(bitmaskValue, task);
                }
            }
        });
    }

    public boolean isUpdatingContinuousRecording() {
        return isUpdatingStateSet(BITMASK_VALUE_CONTINUOUS_RECORDING);
    }

    public boolean hasContinuousRecordingFailure() {
        return isErrorStateSet(BITMASK_VALUE_CONTINUOUS_RECORDING);
    }

    /**
     * Pushes a stream profile to the camera, then updates the existing action rules with the same
     * device, source and multi-port status.
     */
    public void updateStreamProfileAsync(final StreamProfile streamProfile, final CancellationToken ct) {
        final int bitmaskValue = BITMASK_VALUE_STREAM_PROFILE;
        setBitmasksStartUpdatingAndNotify(bitmaskValue);
        addCameraConfigurationRequestToQueue(bitmaskValue, new Runnable() {
            @Override
            public void run() {
                Camera camera;
                VapixDevice vapixDevice;
                try (Cursor cameraCursor = getCameraCursor()) {
                    camera = CameraCursorTransformer.transform(cameraCursor);
                    vapixDevice = getVapixDevice(camera, cameraCursor);
                }
                // Copied into finals so the continuation below can capture them.
                final VapixDevice finalVapixDevice = vapixDevice;
                final int videoSourceIndex = camera.getVideoSource();
                final MultiPortMultiViewStatus multiPortMultiViewStatus =
                        readMultiPortMultiViewStatusFromDatabase(camera.getSerialNumber());
                Task<Void> task = streamProfilesConfiguration
                        .updateStreamingProfileAsync(streamProfile, vapixDevice, videoSourceIndex,
                                multiPortMultiViewStatus, ct)
                        .onSuccessTask(new Continuation<Void, Task<Void>>() {
                            // Reached only if the profile update succeeded; a fault there skips
                            // the rule update and leaves the chained task faulted, which sets the
                            // stream profile error bit.
                            @Override
                            public Task<Void> then(Task<Void> task) {
                                return actionRulesConfiguration
                                        .updateExistingActionRulesAsync(finalVapixDevice,
                                                videoSourceIndex, multiPortMultiViewStatus, ct);
                            }
                        });
                try {
                    task.waitForCompletion();
                } catch (InterruptedException e) {
                    AxisLog.d("Configuration task for stream profile parameter resolution was interrupted.");
                } finally {
                    setBitmasksFinishedUpdatingAndNotify(bitmaskValue, task);
                }
            }
        });
    }

    public boolean isUpdatingStreamProfile() {
        return isUpdatingStateSet(BITMASK_VALUE_STREAM_PROFILE);
    }

    public boolean hasStreamProfileUpdateFailure() {
        return isErrorStateSet(BITMASK_VALUE_STREAM_PROFILE);
    }

    /**
     * Unlike the other requests, this one reads no multi-port status; only the video source index
     * is passed.
     */
    public void configureAudioAsync(final boolean enable, final CancellationToken ct) {
        final int bitmaskValue = BITMASK_VALUE_AUDIO;
        setBitmasksStartUpdatingAndNotify(bitmaskValue);
        addCameraConfigurationRequestToQueue(bitmaskValue, new Runnable() {
            @Override
            public void run() {
                Camera camera;
                VapixDevice vapixDevice;
                try (Cursor cameraCursor = getCameraCursor()) {
                    camera = CameraCursorTransformer.transform(cameraCursor);
                    vapixDevice = getVapixDevice(camera, cameraCursor);
                }
                Task<Void> task = audioConfiguration.configureAudioAsync(vapixDevice,
                        camera.getVideoSource(), enable, ct);
                try {
                    task.waitForCompletion();
                } catch (InterruptedException e) {
                    AxisLog.e("Audio configuration task was interrupted.");
                } finally {
                    setBitmasksFinishedUpdatingAndNotify(bitmaskValue, task);
                }
            }
        });
    }

    public boolean isUpdatingAudio() {
        return isUpdatingStateSet(BITMASK_VALUE_AUDIO);
    }

    public boolean hasAudioFailure() {
        return isErrorStateSet(BITMASK_VALUE_AUDIO);
    }

    /**
     * Called once per faulted request, on the worker thread while bitmaskLock is held.
     */
    public interface ErrorListener {
        void onError();
    }

    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeErrorListener(ErrorListener listener) {
        errorListeners.remove(listener);
    }

    private Cursor getCameraCursor() {
        ContentResolver resolver = context.getContentResolver();
        Cursor cameraCursor = resolver.query(
                ContentUris.withAppendedId(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, cameraBaseId),
                null, null, null, null);
        // A null cursor throws inside the queued runnable, which then marks the request failed.
        if (cameraCursor == null) {
            throw new IllegalArgumentException("Could not read camera from database.");
        }
        // Positions the cursor on its first row, which the later column reads rely on.
        cameraCursor.moveToFirst();
        return cameraCursor;
    }

    private void addCameraConfigurationRequestToQueue(final int bitmaskValue, final Runnable runnable) {
        configurationRequestsExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // A camera that cannot be read fails the request, so its updating bit is cleared.
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    AxisLog.e("Camera configuration request failed: " + e);
                    // Task.forError yields a faulted task, so the normal finishing path also sets
                    // the error bit and calls the error listeners.
                    setBitmasksFinishedUpdatingAndNotify(bitmaskValue, Task.forError(e));
                }
            }
        });
    }

    private VapixDevice getVapixDevice(Camera camera, Cursor cameraCursor) {
        // The password is looked up per site, keyed by the site id as a decimal string.
        long siteId = cameraCursor.getLong(cameraCursor.getColumnIndex("site_id"));
        String sitePassword = authPrefsHelper.getSitePassword(String.valueOf(siteId));
        return camera.toVapixDevice(sitePassword);
    }

    private MultiPortMultiViewStatus readMultiPortMultiViewStatusFromDatabase(String serialNumber) {
        return deviceParamDatabaseReader.getMultiPortMultiViewStatus(serialNumber);
    }

    /**
     * Starting a kind sets its updating bit and clears its error bit. For example, updating 0b001
     * and error 0b100, when a stream profile request starts, become updating 0b101 and error
     * 0b000.
     */
    private void setBitmasksStartUpdatingAndNotify(int targetBitmaskValue) {
    	synchronized (bitmaskLock) {
    		updatingBitmaskState |= targetBitmaskValue;
        	errorBitmask = errorBitmask & ~targetBitmaskValue;
		}
		// Logging and notification happen after the lock is released.
		printUpdatingBitmask();
        notifyStateChange();
    }

    /**
     * Clears the kind's updating bit; for example, updating 0b1001 becomes 0b0001 when audio
     * finishes. A faulted task also sets its error bit, while a successful one leaves the error
     * bit as the start left it.
     */
    private void setBitmasksFinishedUpdatingAndNotify(int targetBitmaskValue, Task task) {
    	synchronized (bitmaskLock) {
    		updatingBitmaskState = updatingBitmaskState & ~targetBitmaskValue;
            if (task.isFaulted()) {
                errorBitmask = errorBitmask | targetBitmaskValue;
                notifyError();
            }
		}
        printUpdatingBitmask();
        notifyStateChange();
    }

    private boolean isUpdatingStateSet(int bitmaskValue) {
        return isStateSet(updatingBitmaskState, bitmaskValue);
    }

    private boolean isErrorStateSet(int bitmaskValue) {
        return isStateSet(errorBitmask, bitmaskValue);
    }

    /**
     * A nonzero AND means the bit is present; for example, 0b101 & 0b100 is 0b100, so stream
     * profile is set.
     */
    private boolean isStateSet(int bitmask, int bitmaskValue) {
        return (bitmask & bitmaskValue) != 0;
    }

    private void printUpdatingBitmask() {
        // Prints both masks in binary, without leading zeros.
        AxisLog.d("Current update bitmask: " + Integer.toString(updatingBitmaskState, 2));
        AxisLog.d("Current error bitmask: " + Integer.toString(errorBitmask, 2));
    }

    /**
     * Posts to the UI thread, so observers always run there; setChanged is needed, or
     * notifyObservers does nothing.
     */
    private void notifyStateChange() {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                setChanged();
                notifyObservers();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void notifyError() {
        for (ErrorListener listener : errorListeners) {
            listener.onError();
        }
    }
}
