/*
 * Turns one camera record into candidate connections, hands them with the site password and a
 * fixed role order to BoltsCameraLoginManager, and blocks the calling thread until that login task
 * finishes. The caller gets the ConnectionInfo the task produced, or null when the wait is
 * interrupted or the task faults or is cancelled.
 */
package com.dortedex.acc.doorstation;

import android.content.Context;

import bolts.CancellationTokenSource;
import bolts.Task;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.enums.AddressType;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.login.BoltsCameraLoginManager;
import com.dortedex.acc.remoteaccess.LocalProxyWrapper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class DoorStationLoginHelper {
    /**
     * Role order given to the login manager: ADMIN, OPERATOR, VIEWER.
     */
    private static final List<UserRole> userRolePrioList = Arrays.asList(UserRole.ADMIN,
            UserRole.OPERATOR,
            UserRole.VIEWER);

    private Context context;

    DoorStationLoginHelper(Context context) {
        this.context = context;
    }

    ConnectionInfo login(MyAxisCamera camera, String localIpAddress, String password) {
        List<ConnectionInfo> connectionInfos = buildConnectionInfosForRequest(camera, localIpAddress);
        BoltsCameraLoginManager loginManager =
                new BoltsCameraLoginManager(connectionInfos, password, userRolePrioList,
                        context.getContentResolver());
        // The token source is not kept, so nothing outside can cancel this login.
        Task<ConnectionInfo> task = loginManager.loginAsync(
                new CancellationTokenSource().getToken());

        try {
            task.waitForCompletion();
        } catch (InterruptedException e) {
            AxisLog.d("Device login interrupted");
            e.printStackTrace();
            return null;
        }

        // Faulted or cancelled tasks yield null, as an interrupted wait does.
        if (!task.isFaulted() && !task.isCancelled()) {
            return task.getResult();
        }

        return null;
    }

    private List<ConnectionInfo> buildConnectionInfosForRequest(MyAxisCamera camera, String localAddress) {
        List<ConnectionInfo> connectionInfos = new ArrayList<>();

        int localPort = camera.getLocalPort();
        int manualPort = camera.getManualPort();

        // A port of 0 is treated as unset and adds no candidate.
        if (localPort != 0) {
            connectionInfos.add(new ConnectionInfo(camera.getSerialNumber(), localAddress, localPort,
                    camera.getVideoSource(), AddressType.LOCAL));
        }

        // A manual port equal to the local port is skipped: local 80 with manual 80 gives one
        // LOCAL entry; local 80 with manual 8080 gives LOCAL then MANUAL, both on the given local
        // address.
        if (manualPort != 0 && manualPort != localPort) {
            connectionInfos.add(new ConnectionInfo(camera.getSerialNumber(), localAddress, manualPort,
                    camera.getVideoSource(), AddressType.MANUAL));
        }


        if (RemoteAccessManager.useIce(camera.getSerialNumber())) {
            AxisLog.d(camera.getSerialNumber() + " fingerprint found in blob, adding remote as potential login");
            // The remote candidate points at localhost on the local proxy's mapped port, so the
            // proxy is started before the entry is added.
            RemoteAccessManager.optimizeConnectionSetupTime(camera.getSerialNumber());
            LocalProxy.startIfNeeded();
            connectionInfos.add(new ConnectionInfo(camera.getSerialNumber(), "localhost",
                            LocalProxyWrapper.getMappedPort(),
                            camera.getVideoSource(), AddressType.REMOTE));
        } else {
            AxisLog.d(camera.getSerialNumber() + " fingerprint not found in blob, local login only");
        }

        return connectionInfos;
    }
}
