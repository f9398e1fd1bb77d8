/*
 * Adds tunnel proxy headers to each camera HTTP connection before it is sent. Cameras reached
 * through a tunnel device are addressed by that device's serial number; others use their own. The
 * caller's cancellation token is bridged into the proxy's own cancellation type.
 */
package com.dortedex.acc.remoteaccess;

import android.util.Pair;

import bolts.CancellationToken;

import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixConnectionConfiguration;

import java.net.HttpURLConnection;

public class Vapix3RemoteAccessConfiguration implements VapixConnectionConfiguration {

    @Override
    public void customConfiguration(HttpURLConnection connection, VapixDevice vapixDevice,
                                    CancellationToken cancellationToken) {
        final TaskCancellation taskCancellation = new TaskCancellation();
        // Cancelling the caller's token cancels any proxy header work still pending for this
        // connection.
        cancellationToken.register(new Runnable() {
            @Override
            public void run() {
                taskCancellation.cancel();
            }
        });
        String cameraSerialNumber = vapixDevice.getSerialNumber();
        TunnelCamerasCache tunnelCamerasCache = TunnelCamerasCache.getInstance();
        Pair<DeviceLink, NonCameraDevice> tunnelInfo =
                tunnelCamerasCache.getTunnelCameraInfo(cameraSerialNumber);
        // Example: camera serial X with a cached tunnel entry whose device serial is Y sends Y;
        // with no entry it sends X.
        String serialNumberToUse = tunnelInfo == null ? cameraSerialNumber : tunnelInfo.second.getSerialNumber();
        LocalProxy.configureProxyHeaders(connection, serialNumberToUse, taskCancellation);
        // Asks the server to close the socket after one response, so each request opens a new
        // connection.
        connection.setRequestProperty("connection", "close");
    }
}
