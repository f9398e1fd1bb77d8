/*
 * Adds an x-device-id request header carrying the device's serial number to outgoing HTTP
 * connections, but only when TunnelCamerasCache resolves that serial to a tunnel device link with
 * a known non-camera device; all other connections are left unchanged.
 */
package com.dortedex.acc.tunnel;

import android.util.Pair;

import bolts.CancellationToken;

import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixConnectionConfiguration;

import java.net.HttpURLConnection;

public class VapixTunnelConnectionConfiguration implements VapixConnectionConfiguration {
    private static final String PROPERTY_X_DEVICE_ID = "x-device-id";

    @Override
    public void customConfiguration(HttpURLConnection httpUrlConnection, VapixDevice vapixDevice, CancellationToken cancellationToken) {
        String cameraSerialPlusStringguid = vapixDevice.getSerialNumber();
        Pair<DeviceLink, NonCameraDevice> tunnelCameraInfo = TunnelCamerasCache.getInstance().getTunnelCameraInfo(cameraSerialPlusStringguid);

        // The cache returns null for a null serial, for a serial with no tunnel link, and when the
        // linked non-camera device is missing from the database, so each of those cases skips the
        // header.
        if (tunnelCameraInfo == null) {
            return;
        }

        httpUrlConnection.setRequestProperty(PROPERTY_X_DEVICE_ID, cameraSerialPlusStringguid);
    }
}
