package com.dortedex.acc.doorstation;

import android.content.Context;
import android.text.TextUtils;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.database.SiteLookup;
import com.dortedex.acc.doorstation.callhandling.DoorStation;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.data.Blob;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class DoorStationFactory {

    /**
     * Logs in to a camera with the provided serial number. If the serial number is found in a
     * site, the site password is fetched from the database and used to login. The result of a
     * successful login is used to create and return a <b>DoorStation</b>.
     *
     * @param context Context to retrieve camera credentials from the database.
     * @param serialNumber Serial number of the device to login to.
     * @param maskedDeviceIpAddress IP address of the device
     * to be used if a login succeeds.
     *
     * @return A DoorStation object if a camera with the provided serial number was found, and
     * logged in to successfully. Null otherwise.
     */
    public DoorStation getInstanceAndLogin(Context context, String serialNumber,
                                           String maskedDeviceIpAddress) {
        // The lookup maps a device serial number to every site that contains it, so one door
        // station may belong to several sites.
        SiteLookup siteLookup = new SiteLookup(context);
        Set<String> siteIds = siteLookup.getSiteIdsForDevice(serialNumber);
        // A device in no site is never logged in to, and the caller gets null.
        if (siteIds.isEmpty()) {
            AxisLog.d("No site found with device serial number " + serialNumber + ". Event is "
                    + "ignored.");
            return null;
        }

        AxisLog.d(siteIds.size() + " sites found with device " + serialNumber);
        DoorStationLoginHelper doorStationLoginHelper = new DoorStationLoginHelper(context);
        // Sites are tried in the set's iteration order, and the first successful login is
        // returned. Later sites are not tried after that.
        for (String siteId : siteIds) {
            List<MyAxisCamera> siteCameras = MyAxisCamera.getAll(siteId);
            List<MyAxisCamera> camerasWithSerial = filterCamerasWithSerial(siteCameras,
                    serialNumber);
            if (camerasWithSerial.isEmpty()) {
                AxisLog.d("No device with serial " + serialNumber + " found in site with id " + siteId);
                continue;
            }

            String password = siteLookup.getPasswordForSiteId(siteId);
            // TextUtils.isEmpty covers both null and "". A site without a stored password is
            // skipped because every login attempt needs it.
            if (TextUtils.isEmpty(password)) {
                AxisLog.d("No password found for site " + siteId);
                continue;
            }

            // A failed certificate setup is only logged. The login below still runs with whatever
            // routes are available.
            try {
                if (!RemoteAccessManager.getCertificateManager().hasAppCertificate()) {
                    AxisLog.w("No application certificate available, retrieving blob...");
                    setupRemoteAccess();
                }
            } catch (MalformedURLException | AccWsException e) {
                AxisLog.w("Failed to setup remote access", e);
            }

            // Just going to use the first camera that matches the serial number.
            MyAxisCamera camera = camerasWithSerial.get(0);

            ConnectionInfo doorStationConnectionInfo =
                    doorStationLoginHelper.login(camera, maskedDeviceIpAddress, password);

            // Null means every route for this camera failed, so the next site is tried.
            if (doorStationConnectionInfo != null) {
                // The site password is passed on, not a value taken from the connection info.
                return new DoorStation(doorStationConnectionInfo.getSerialNumber(),
                        camera.getName(), doorStationConnectionInfo.getPort(),
                        doorStationConnectionInfo.getAddress(),
                        doorStationConnectionInfo.getUser(), password,
                        doorStationConnectionInfo.getVideoSource(),
                        doorStationConnectionInfo.getStreamAuthenticationMethod(),
                        ConnectionStatus.CONNECTED);
            }
        }

        AxisLog.d("Failed to login to any device with serial " + serialNumber);
        return null;
    }

    private List<MyAxisCamera> filterCamerasWithSerial(Collection<MyAxisCamera> sourceCameras,
                                                       String serialNumber) {
        List<MyAxisCamera> destinationCameras = new ArrayList<>();
        for (MyAxisCamera camera : sourceCameras) {
            // Exact, case-sensitive match. A camera with a null serial number would throw here.
            if (camera.getSerialNumber().equals(serialNumber)) {
                destinationCameras.add(camera);
            }
        }
        return destinationCameras;
    }

    /**
     * Exceptions are left to the caller, which logs them and goes on.
     */
    private void setupRemoteAccess()
            throws MalformedURLException, AccWsException {
        AccWsClient accWsClient = new AccWsClient();
        Blob blob = accWsClient.getBlob(SiteResourcesUrlHolder.getAccwsHost());
        RemoteAccessManager.initWithBlob(blob);
    }
}
