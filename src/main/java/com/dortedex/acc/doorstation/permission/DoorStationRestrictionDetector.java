/*
 * Watches camera logins. The first time a logged-in device turns out to be a door station or
 * intercom, it checks whether the app still needs microphone permission or is under Android
 * background restrictions, and if so tells the listener. Each successful login queues a check on
 * an executor, and that check reads the product type by serial number from the device parameter
 * database. The doorStationDetected flag is shared across these checks; once it is set, later
 * checks stop early. Decisions stored in the two preference classes turn off the matching check.
 */
package com.dortedex.acc.doorstation.permission;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.DeviceParamDatabaseReader;
import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.helpers.PermissionHelper;
import com.dortedex.acc.login.CameraLoginModel;
import com.dortedex.lib.log.AxisLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class DoorStationRestrictionDetector implements CameraLoginModel.CameraLoginListener {

    public interface DoorStationMicPermissionDetectorListener {
        void onActionRequired();
    }

    private final Context context;
    private final DeviceParamDatabaseReader paramDatabaseReader;
    private final MicPermissionPreferences micPermissionPreferences;
    private final BGExecutionPreferences bgExecutionPreferences;
    /**
     * The default is a single-thread executor, so checks run one at a time, in submit order, off
     * the caller's thread.
     */
    private final ExecutorService doorStationPermissionExecutor;
    private final DoorStationMicPermissionDetectorListener listener;
    /**
     * Set when the first door station or intercom is found, and never cleared in this class.
     */
    private final AtomicBoolean doorStationDetected = new AtomicBoolean(false);

    /**
     * Package-private constructor that takes every collaborator from the caller, the executor
     * included.
     */
    DoorStationRestrictionDetector(DoorStationMicPermissionDetectorListener listener, Context context,
                                   MicPermissionPreferences micPermissionPreferences,
                                   DeviceParamDatabaseReader paramReader,
                                   BGExecutionPreferences bgExecutionPreferences,
                                   ExecutorService executorService) {
        this.listener = listener;
        this.context = context;
        this.micPermissionPreferences = micPermissionPreferences;
        this.bgExecutionPreferences = bgExecutionPreferences;
        this.paramDatabaseReader = paramReader;
        this.doorStationPermissionExecutor = executorService;
    }

    public DoorStationRestrictionDetector(DoorStationMicPermissionDetectorListener listener, Context context) {
        this(listener, context,
                new MicPermissionPreferences(context),
                new DeviceParamDatabaseReader(context.getContentResolver()),
                new BGExecutionPreferences(context),
                Executors.newSingleThreadExecutor());
    }

    @Override
    public void onCameraLoginSuccess(Camera camera) {
        notifyPermissionsForDoorStationAsync(camera);
    }

    /**
     * Only per-camera login success is used; the other login callbacks do nothing.
     */
    @Override
    public void onFirstCameraSuccessfulLogin() {
    }

    @Override
    public void onSiteLoginSuccess() {
    }

    @Override
    public void onSiteLoginFailed(ConnectionStatus errorStatus) {
    }

    private void notifyPermissionsForDoorStationAsync(final Camera camera) {
        doorStationPermissionExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (doorStationDetected.get()) {
                    AxisLog.i("Already found a door station. No need to continue checking and " +
                            "notify mic permission.");
                    return;
                }
                ProductType type = paramDatabaseReader.getProductType(camera.getSerialNumber());
                if (type == ProductType.DOOR_STATION || type == ProductType.INTERCOM) {
                    // The flag is set before the restriction checks, so even when nothing is
                    // restricted, no later camera is examined.
                    doorStationDetected.set(true);
                    if (isMicPermissionRequestRequired() || isBackgroundExecutionRestricted()) {
                        // The listener is called on the executor thread, not on the thread that
                        // reported the login.
                        notifyRestrictionsDetected();
                    }
                }
            }
        });
    }

    public boolean isMicPermissionRequestRequired() {
        if (micPermissionPreferences.isPermissionDecisionMade()) {
            AxisLog.v("Decision about microphone permission has already been made. " +
                    "Don't notify that we need to ask for permission.");
            return false;
        }
        // Checks permission against the application context from AccApplication rather than the
        // stored context.
        return !new PermissionHelper().hasPermission(AccApplication.getContext(), Manifest.permission.RECORD_AUDIO);
    }

    public boolean isBackgroundExecutionRestricted() {
        // ActivityManager.isBackgroundRestricted exists from Android 9 (API 28), so older versions
        // report no restriction.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        if (bgExecutionPreferences.isDecisionMade()) {
            AxisLog.d("Decision about background restrictions has already been made. " +
                    "Don't notify we need to ask for permission.");
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.isBackgroundRestricted();
    }

    private void notifyRestrictionsDetected() {
        if (listener != null) {
            listener.onActionRequired();
        }
    }

}
