/*
 * Logs in to every camera of a site and records what happened to each one. loginToSite adds a
 * Camera entry per site camera to the shared list. A camera with no connection info goes straight
 * to onCameraLoginFailed, and any other camera gets a CameraLoginManager with this object as
 * listener. The two listener callbacks find the entry by identifier, update it and queue an
 * asynchronous database write. Once the shared TaskCancellation is cancelled, the callbacks return
 * without changing anything.
 */
package com.dortedex.acc.login;

import android.content.ContentResolver;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.LoginConnectionInfoHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SiteLoginManager implements CameraLoginListener {
    /**
     * Camera count of the last non-empty site passed to loginToSite; it is only used as the total
     * in the success log.
     */
    private int nbrOfCameras;
    private TaskCancellation cancellation;
    private final ContentResolver contentResolver;
    /**
     * Incremented only on successful, non-cancelled logins, so the logged "n/total" counts
     * successes rather than all attempts.
     */
    private AtomicInteger nbrOfLoginAttemptsDone = new AtomicInteger();
    private List<Camera> cameras = new ArrayList<>();
    private final RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter;

    public SiteLoginManager(TaskCancellation cancellation, ContentResolver contentResolver) {
        this.cancellation = cancellation;
        this.contentResolver = contentResolver;
        runtimeCameraDatabaseWriter = new RuntimeCameraDatabaseWriter(contentResolver);
    }

    public void loginToSite(String siteId, String sitePassword) {
        // This local list shadows the field, which is reached below as this.cameras. An empty site
        // returns here without changing any state.
        List<MyAxisCamera> cameras = MyAxisCamera.getAll(siteId);
        if(cameras.isEmpty())
            return;

        nbrOfCameras = cameras.size();
        for(MyAxisCamera camera : cameras) {
            List<ConnectionInfo> connectionInfos = LoginConnectionInfoHelper.getConnectionInfos(camera);
            // The entry is added before this camera's login starts, because the callbacks only
            // update entries already in the list. It starts as DISCONNECTED without connection
            // info and as UNKNOWN otherwise.
            this.cameras.add(
                    new Camera(camera.getSerialNumber(), camera.getName(),
                            connectionInfos.isEmpty() ? ConnectionStatus.DISCONNECTED : ConnectionStatus.UNKNOWN,
                            camera.getVideoSource(), camera.getLocalDatabaseId()));

            if(connectionInfos.isEmpty()) {
                // No login is tried here, but going through the failure callback still writes the
                // status and user to the database.
                onCameraLoginFailed(new ConnectionInfo(camera.getSerialNumber(),
                        camera.getVideoSource()), ConnectionStatus.DISCONNECTED);
            } else {
                new CameraLoginManager(this, connectionInfos, sitePassword, getUserRolePrioList(),
                        cancellation, contentResolver).loginToCamera();
            }
        }
    }

    @Override
    public synchronized void onCameraLoginSuccessful(ConnectionInfo connectionInfo) {
        if(cancellation.isCancelled()) {
            AxisLog.d("Don't report camera login successful because login has been cancelled.");
            return;
        }

        AxisLog.d("Successful login from camera: " + connectionInfo.getIdentifier() + " " +
                nbrOfLoginAttemptsDone.incrementAndGet() + "/" + nbrOfCameras + ".");

        updateCamera(connectionInfo, ConnectionStatus.CONNECTED);
    }

    @Override
    public synchronized void onCameraLoginFailed(ConnectionInfo connectionInfo, ConnectionStatus cameraStatus) {
        if(cancellation.isCancelled()) {
            AxisLog.d("Don't report camera login failed because login has been cancelled.");
            return;
        }

        updateCamera(connectionInfo, cameraStatus);

        AxisLog.d("Login failed for camera: " + connectionInfo.getIdentifier() + ". Status: " +
                cameraStatus);
    }

    /**
     * Linear search that returns the first entry with an equal identifier, or null when none
     * matches.
     */
    private Camera getCamera(String identifier) {
        for(Camera camera : cameras) {
            if(camera.getIdentifier().equals(identifier)) {
                return camera;
            }
        }

        //this should not happen
        return null;
    }

    private void updateCamera(ConnectionInfo connectionInfo, ConnectionStatus cameraStatus) {
        Camera camera = getCamera(connectionInfo.getIdentifier());
        // Network details are copied only on success. On any other status the earlier address,
        // port and firmware stay, while the user and status are overwritten in every case.
        if(ConnectionStatus.CONNECTED == cameraStatus) {
            camera.setAddress(connectionInfo.getAddress());
            camera.setPort(connectionInfo.getPort());
            camera.setFirmwareVersion(connectionInfo.getFirmwareVersion());
            camera.setNbrOfVideoSources(connectionInfo.getNumberOfVideoSources());
            camera.setStreamAuthenticationMethod(connectionInfo.getStreamAuthenticationMethod());
        }
        camera.setUser(connectionInfo.getUser());
        camera.setStatus(cameraStatus);

        // update the camera in the database
        runtimeCameraDatabaseWriter.updateRuntimeCameraInDatabaseAsync(camera);
    }

    /**
     * Builds a new fixed-size list on each call, in the order ADMIN, OPERATOR, VIEWER, and it is
     * given to every CameraLoginManager.
     */
    private List<UserRole> getUserRolePrioList() {
        return Arrays.asList(UserRole.ADMIN, UserRole.OPERATOR, UserRole.VIEWER);
    }
}
