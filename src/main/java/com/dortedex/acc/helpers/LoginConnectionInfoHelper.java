/*
 * Turns one remote camera record into the addresses the app can try for it: local, manual,
 * external, hostname and, when the remote-access manager says so, a localhost port on a local
 * proxy. Each candidate is added only when its address is present and its port is at least 1. A
 * HashSet merges entries that ConnectionInfo considers equal, so the returned list has no
 * guaranteed order.
 */
package com.dortedex.acc.helpers;

import android.util.Pair;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.enums.AddressType;
import com.dortedex.acc.remoteaccess.LocalProxyWrapper;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginConnectionInfoHelper {

    public static List<ConnectionInfo> getConnectionInfos(MyAxisCamera remoteCamera) {
        Set<ConnectionInfo> connectionInfoSet = new HashSet<>();
        // A port of 0 or below means there is no usable port, so the entry is skipped.
        if (remoteCamera.getLocalAddress() != null && remoteCamera.getLocalPort() >= 1) {
            connectionInfoSet.add(new ConnectionInfo(
                    remoteCamera.getSerialNumber(),
                    remoteCamera.getLocalAddress(),
                    remoteCamera.getLocalPort(),
                    remoteCamera.getVideoSource(),
                    AddressType.LOCAL));
        }
        // A manual address equal to the local one is skipped, so the same host is not listed twice
        // under two address types.
        if (remoteCamera.getManualAddress() != null &&
                remoteCamera.getManualPort() >= 1 &&
                !isManualAndLocalAddressTheSame(remoteCamera.getManualAddress(), remoteCamera.getLocalAddress())) {
            connectionInfoSet.add(new ConnectionInfo(
                    remoteCamera.getSerialNumber(),
                    remoteCamera.getManualAddress(),
                    remoteCamera.getManualPort(),
                    remoteCamera.getVideoSource(),
                    AddressType.MANUAL));
        }
        if (remoteCamera.getExternalAddress() != null && remoteCamera.getExternalPort() >= 1) {
            connectionInfoSet.add(new ConnectionInfo(
                    remoteCamera.getSerialNumber(),
                    remoteCamera.getExternalAddress(),
                    remoteCamera.getExternalPort(),
                    remoteCamera.getVideoSource(),
                    AddressType.EXTERNAL));
        }
        // The hostname entry reuses the external port; there is no separate hostname port.
        if (remoteCamera.getHostname() != null && remoteCamera.getExternalPort() >= 1) {
            connectionInfoSet.add(new ConnectionInfo(
                    remoteCamera.getSerialNumber(),
                    remoteCamera.getHostname(),
                    remoteCamera.getExternalPort(),
                    remoteCamera.getVideoSource(),
                    AddressType.HOSTNAME));
        }
        String nonCameraDeviceSerialNumber = getSerialNumberForRemoteAccessDevice(remoteCamera);
        // useIce is asked with the serial from getSerialNumberForRemoteAccessDevice, which is not
        // necessarily the camera's own. The proxy is started before its mapped port is read for
        // the entry.
        if (RemoteAccessManager.useIce(nonCameraDeviceSerialNumber)) {
            LocalProxy.startIfNeeded();
            connectionInfoSet.add(new ConnectionInfo(
                    remoteCamera.getSerialNumber(),
                    "localhost",
                    LocalProxyWrapper.getMappedPort(),
                    remoteCamera.getVideoSource(),
                    AddressType.REMOTE));
        }
        return new ArrayList<>(connectionInfoSet);
    }

    private static String getSerialNumberForRemoteAccessDevice(MyAxisCamera remoteCamera) {
        // A camera reached through a tunnel device uses that device's serial number.
        String cameraSerialNumber = remoteCamera.getSerialNumber();
        // A camera without a serial number yields an empty string and skips the tunnel cache
        // lookup.
        if (cameraSerialNumber == null) {
            return "";
        }
        TunnelCamerasCache cachedTunnelCameras = TunnelCamerasCache.getInstance();
        Pair<DeviceLink, NonCameraDevice> tunnelCameraInfo =
                cachedTunnelCameras.getTunnelCameraInfo(cameraSerialNumber);
        // With no tunnel entry the camera's own serial is returned; otherwise the serial of the
        // non-camera device in the Pair's second slot is returned.
        return tunnelCameraInfo == null ? cameraSerialNumber : tunnelCameraInfo.second.getSerialNumber();
    }

    private static boolean isManualAndLocalAddressTheSame(String manualAddress, String localAddress) {
        if (manualAddress != null && localAddress != null) {
            return manualAddress.equals(localAddress);
        }
        // Reached only when at least one address is null: two nulls count as the same, and a
        // single null counts as different.
        return manualAddress == null && localAddress == null;
    }
}
