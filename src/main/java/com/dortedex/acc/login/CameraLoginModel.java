/*
 * Turns a site's camera rows, delivered by a cursor loader, into login callbacks for registered
 * listeners. loginToSite starts a status refresh for the site. Each later cursor update goes
 * through handleCameraDbUpdate, which reads every row's connection status and reports newly
 * connected cameras one by one. It gives a site-wide verdict once no row is still UNKNOWN. The
 * connectedCameras set is shared across updates and is cleared by both
 * resetCameraConnectionStatuses and loginToSite, so a camera is reported at most once per attempt.
 */
package com.dortedex.acc.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.handlers.CameraStatusRefreshHandler;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraLoginModel implements CursorLoaderListener.CursorListener {

    private final Context context;
    /**
     * Copy-on-write list: each notify loop iterates a snapshot, so a listener added or cleared
     * during a callback does not disturb the loop in progress.
     */
    private final List<CameraLoginListener> listeners = new CopyOnWriteArrayList<>();
    private final String password;
    /**
     * Identifiers of cameras already reported as logged in. The set's add result decides whether a
     * camera gets a success callback.
     */
    private final Set<String> connectedCameras;
    private Cursor cameraCursor;

    private final CameraStatusRefreshHandler.SiteRefreshListener siteRefreshListener;

    CameraLoginModel(Context context, String cameraPassword, Set<String> connectedCameras) {
        // An empty site has no camera rows to wait for, so the refresh handler's empty callback is
        // reported straight away as a site login success.
        siteRefreshListener = new CameraStatusRefreshHandler.SiteRefreshListener() {
            @Override
            public void onSiteEmpty() {
                onSiteLoginSuccess();
            }
        };

        this.context = context;
        this.password = cameraPassword;
        this.connectedCameras = connectedCameras;
    }

    public CameraLoginModel(Context context, String password) {
        this(context, password, new HashSet<String>());
    }

    @Override
    public void updateCursor(int loaderId, Cursor cursor) {
        // Only loader id 0 carries the camera rows; other loaders and null cursors are ignored.
        if (loaderId == 0 && cursor != null) {
            setCameraCursor(cursor);
            handleCameraDbUpdate(cameraCursor);
        }
    }

    public void addListener(CameraLoginListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void setCameraCursor(Cursor cursor) {
        // The old cursor is closed only when a different one replaces it, so passing the current
        // cursor again keeps it open.
        if (cameraCursor != cursor) {
            if (cameraCursor != null && !cameraCursor.isClosed()) {
                cameraCursor.close();
            }

            cameraCursor = cursor;
        }
    }

    public void resetCameraConnectionStatuses() {
        // Clearing the set lets every camera be reported again once its status turns CONNECTED.
        connectedCameras.clear();

        if (cameraCursor != null && cameraCursor.moveToFirst()) {
            RuntimeCameraDatabaseWriter databaseWriter =
                    new RuntimeCameraDatabaseWriter(context.getContentResolver());

            List<Long> ids = new ArrayList<>();
            while (!cameraCursor.isAfterLast()) {
                // Collects the _id of every row so that all of the site's cameras are updated in
                // one asynchronous write.
                ids.add(cameraCursor.getLong(cameraCursor.getColumnIndex("_id")));
                cameraCursor.moveToNext();
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("connection_status",
                    ConnectionStatus.UNKNOWN.getValue());

            // Setting every camera to UNKNOWN makes handleCameraDbUpdate hold back its site
            // verdict until fresh statuses have been written.
            databaseWriter.updateRuntimeCamerasInDatabaseAsync(ids, contentValues);
        }
    }

    public void loginToSite(Site site, TaskCancellation taskCancellation) {
        connectedCameras.clear();

        CameraStatusRefreshHandler cameraStatusRefreshHandler =
                new CameraStatusRefreshHandler(site.getContentProviderId(),
                        password, taskCancellation, context, siteRefreshListener);
        // Sites with sync status ADDED or SYNC_DISABLED are refreshed as local sites.
        cameraStatusRefreshHandler.refreshCamerasAsync(isLocalSite(site));
    }

    public String getPassword() {
        return password;
    }

    /**
     * Synchronized on the model, so overlapping cursor updates are counted one at a time against
     * the shared set.
     */
    private synchronized void handleCameraDbUpdate(Cursor cursor) {
        int numberOfCameras = cursor.getCount();
        int numberOfUnknownStatuses = 0;

        ConnectionStatus connectionStatusFail = ConnectionStatus.DISCONNECTED;

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

            int columnIdx = cursor.getColumnIndex("connection_status");
            ConnectionStatus connectionStatus = ConnectionStatus.valueOf(cursor.getInt(columnIdx));

            if (connectionStatus == ConnectionStatus.UNKNOWN) {
                numberOfUnknownStatuses++;
            } else if (connectionStatus == ConnectionStatus.CONNECTED) {
                Camera camera = CameraCursorTransformer.transform(cursor);
                // add is false for a camera already in the set, so a repeated cursor update fires
                // no second callback. The size check lets only the first newly connected camera
                // trigger onFirstCameraSuccessfulLogin, before its own success callback.
                if (connectedCameras.add(camera.getIdentifier())) {
                    if (connectedCameras.size() == 1) {
                        onFirstCameraSuccessfulLogin();
                    }

                    onCameraLoginSuccess(camera);
                }
            } else if (connectionStatus == ConnectionStatus.INVALID_CREDENTIALS) {
                // One INVALID_CREDENTIALS row is enough to set the failure reason; otherwise it
                // stays DISCONNECTED.
                connectionStatusFail = ConnectionStatus.INVALID_CREDENTIALS;
            }
        }

        // Example: three cameras, two DISCONNECTED and one INVALID_CREDENTIALS, give
        // onSiteLoginFailed(INVALID_CREDENTIALS). If any row is still UNKNOWN there is no verdict.
        // An empty cursor, or at least one connected camera, gives onSiteLoginSuccess.
        if (numberOfUnknownStatuses == 0) {
            if (connectedCameras.isEmpty() && numberOfCameras > 0) {
                onSiteLoginFailed(connectionStatusFail);
            } else {
                onSiteLoginSuccess();
            }
        }
    }

    private boolean isLocalSite(Site site) {
        return site.getSyncStatus() == Site.SyncStatus.ADDED ||
                site.getSyncStatus() == Site.SyncStatus.SYNC_DISABLED;
    }

    private void onFirstCameraSuccessfulLogin() {
        for (CameraLoginListener listener : listeners) {
            listener.onFirstCameraSuccessfulLogin();
        }
    }

    private void onCameraLoginSuccess(Camera camera) {
        for (CameraLoginListener listener : listeners) {
            listener.onCameraLoginSuccess(camera);
        }
    }

    private void onSiteLoginFailed(ConnectionStatus connectionStatus) {
        for (CameraLoginListener listener : listeners) {
            listener.onSiteLoginFailed(connectionStatus);
        }
    }

    private void onSiteLoginSuccess() {
        for (CameraLoginListener listener : listeners) {
            listener.onSiteLoginSuccess();
        }
    }

    public interface CameraLoginListener {
        void onFirstCameraSuccessfulLogin();
        void onCameraLoginSuccess(Camera camera);
        void onSiteLoginFailed(ConnectionStatus connectionStatus);
        void onSiteLoginSuccess();
    }
}
