/*
 * Receives the final result of a camera login: either the connection that succeeded, or a failing
 * connection together with its status.
 */
package com.dortedex.acc.login;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.enums.ConnectionStatus;

public interface CameraLoginListener {
    void onCameraLoginFailed(ConnectionInfo connectionInfo, ConnectionStatus cameraStatus);

    void onCameraLoginSuccessful(ConnectionInfo connectionInfo);
}
