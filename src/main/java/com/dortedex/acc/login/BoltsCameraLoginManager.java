/*
 * Wraps the callback-based login of CameraLoginManager in a single Bolts Task. loginAsync creates
 * the completion source, links the caller's token to both that source and the manager's site
 * cancellation, and then starts the login. The manager's success and failure callbacks complete
 * the task. Each instance runs at most one login, and because results are set with trySet methods,
 * the first outcome wins and later callbacks or a late cancellation are ignored.
 */
package com.dortedex.acc.login;

import android.content.ContentResolver;

import bolts.CancellationToken;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.NoContactVapixException;

import java.util.List;

public class BoltsCameraLoginManager implements CameraLoginListener {
    private final CameraLoginManager cameraLoginManager;
    /**
     * Null until loginAsync runs. A non-null value also marks that a login has already started.
     */
    private TaskCompletionSource<ConnectionInfo> cameraLoginCompletionSource = null;
    /**
     * Passed to CameraLoginManager as its site-wide cancellation, so cancelling it cancels every
     * connection attempt.
     */
    private final TaskCancellation cameraLoginManagerTaskCancellation = new TaskCancellation();

    BoltsCameraLoginManager(CameraLoginManager cameraLoginManager, List<ConnectionInfo> connectionInfos) {
        this.cameraLoginManager = cameraLoginManager;
    }

    public BoltsCameraLoginManager(List<ConnectionInfo> connectionInfos, String password, List<UserRole> userRolePrioList, ContentResolver contentResolver) {
        cameraLoginManager = new CameraLoginManager(this, connectionInfos, password, userRolePrioList, cameraLoginManagerTaskCancellation, contentResolver);
    }

    public synchronized Task<ConnectionInfo> loginAsync(CancellationToken ct) {

        // A second call throws here instead of replacing the source, which would leave the first
        // task without an outcome.
        if (cameraLoginCompletionSource != null)
            throw new IllegalStateException("Login already started");

        cameraLoginCompletionSource = new TaskCompletionSource<>();

        // On cancellation the task becomes cancelled unless it has already completed, and the
        // manager's remaining attempts are cancelled as well.
        ct.register(new Runnable() {
            @Override
            public void run() {
                cameraLoginCompletionSource.trySetCancelled();
                cameraLoginManagerTaskCancellation.cancel();
            }
        });

        // Called only after the source exists, so callbacks that arrive during or after this call
        // find it set.
        cameraLoginManager.loginToCamera();
        return cameraLoginCompletionSource.getTask();
    }

    @Override
    public synchronized void onCameraLoginSuccessful(ConnectionInfo connectionInfo) {
        cameraLoginCompletionSource.trySetResult(connectionInfo);
    }

    @Override
    public synchronized void onCameraLoginFailed(ConnectionInfo connectionInfo, ConnectionStatus cameraStatus) {
        AxisLog.d("Camera login failure");
        // INVALID_CREDENTIALS becomes InvalidCredentialsVapixException. Every other status, such
        // as DISCONNECTED, becomes NoContactVapixException.
        if (cameraStatus.equals(ConnectionStatus.INVALID_CREDENTIALS)) {
            cameraLoginCompletionSource.trySetError(new InvalidCredentialsVapixException("Failed to login due to invalid credentials"));
        } else {
            cameraLoginCompletionSource.trySetError(new NoContactVapixException("Failed to contact device"));
        }
    }
}
