package com.dortedex.acc.configuration.tv;

import android.util.Pair;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.pwdgrp.PwdGrpClient;
import com.dortedex.lib.vapix3.pwdgrp.VapixUser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Sets up Companion TV access for a set of cameras. It creates a one-off viewer account on every
 * device, then sends the TV server a JSON list of the devices and their video sources.
 */
class TvConfigurationModel {
    private static final String VIEWER_USER_PREFIX = "tv";

    private final HttpTvConfigurationManager httpTvConfigurationManager;
    private final String sitePassword;
    private final long siteId;

    /**
     * @param tvAddress address of TV server used by this instance
     */
    TvConfigurationModel (String tvAddress, Long siteId) {
        this.siteId = siteId;
        // Read once here. Every device connection built by this instance uses this site password.
        sitePassword = new AuthPrefsHelper().getSitePassword(String.valueOf(siteId));
        httpTvConfigurationManager = new HttpTvConfigurationManager(tvAddress);
    }

    /**
     * Fetches the cameras from the TV server used by this instance
     *
     * @return a Task that gives a list of cameras on success
     */
    Task<List<String>> fetchCamerasFromTv(final CancellationToken cancellationToken) {
        return httpTvConfigurationManager.fetchCamerasFromTvAsync(cancellationToken);
    }

    /**
     * Sends configuration to the TV server used by this instance
     *
     * @return a Task that gives nothing on success
     */
    Task<Void> sendConfiguration(final List<Camera> cameras, final CancellationToken cancellationToken) {
        // Cameras that share a device collapse to one entry, so the viewer user is added once per
        // device rather than once per video source.
        Collection<VapixDevice> vapixDevices = uniqueVapixDevicesFromCameras(cameras);
        final VapixUser viewerUser = generateViewerUser();
        final String jsonString = getJsonString(cameras, viewerUser);

        // Null means a device with an ACS record had no local address. The whole
        // send is then aborted before any user is added.
        if (jsonString == null) {
            return Task.forError(new IllegalStateException("Failed to create json for Companion TV configuration"));
        }
        // The user must exist on the devices before a configuration naming it reaches the TV. The
        // chained step is skipped if the token is cancelled.
        return addUserToVapixDevicesAsync(vapixDevices, viewerUser, cancellationToken)
                .continueWithTask(new Continuation<List<Void>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<List<Void>> task) throws Exception {
                        // If adding the user failed on any device, rethrow so the returned task
                        // faults and no configuration is sent.
                        if (task.isFaulted()) {
                            throw task.getError();
                        }

                        return httpTvConfigurationManager.sendConfigurationToTvAsync(jsonString);
                    }
                }, cancellationToken);
    }

    private Collection<VapixDevice> uniqueVapixDevicesFromCameras(Collection<Camera> cameras) {
        Map<String, VapixDevice> uniqueDevicesMap = new HashMap<>();
        TunnelCamerasCache tunnelCamerasCache = TunnelCamerasCache.getInstance();
        for (Camera camera : cameras) {
            Pair<DeviceLink, NonCameraDevice> tunnelCameraInfo =
                    tunnelCamerasCache.getTunnelCameraInfo(camera.getSerialNumber());
            VapixDevice vapixDevice = camera.toVapixDevice(sitePassword);
            String serialNumber = camera.getSerialNumber();

            // A tunnel camera is keyed by the serial of the device behind the tunnel. Several
            // cameras behind one such device get a single user add. The camera's username is kept,
            // but the address, port and serial come from that device.
            if (tunnelCameraInfo != null) {
                serialNumber = tunnelCameraInfo.second.getSerialNumber();
                vapixDevice = getTunnelVapixDevice(tunnelCameraInfo.second, camera.getUsername(), sitePassword);
            }
            // A later camera with the same key replaces the earlier one. Any one of them reaches
            // the same device.
            uniqueDevicesMap.put(serialNumber, vapixDevice);
        }
        return uniqueDevicesMap.values();
    }

    private VapixDevice getTunnelVapixDevice(NonCameraDevice nonCameraDevice, String userName, String password) {
        return new VapixDevice(nonCameraDevice.getProductAddress(), nonCameraDevice.getHttpPort(),
                userName, password, nonCameraDevice.getSerialNumber());
    }

    private Task<List<Void>> addUserToVapixDevicesAsync(
            Collection<VapixDevice> vapixDeviceList, VapixUser vapixUser, CancellationToken cancellationToken) {
        PwdGrpClient pwdGrpClient = new PwdGrpClient();

        List<Task<Void>> addUserToCameraTaskList = new ArrayList<>();

        for (VapixDevice vapixDevice : vapixDeviceList) {
            addUserToCameraTaskList.add(pwdGrpClient.addUserAsync(vapixDevice, cancellationToken, vapixUser));
        }

        // Completes once every add has finished and faults if any one faulted. An empty collection
        // completes at once with an empty list.
        return Task.whenAllResult(addUserToCameraTaskList);
    }

    private VapixUser generateViewerUser() {
        Set<String> secondaryGroupsViewer = Collections.singleton("viewer");
        return new VapixUser(generateUserName(), generatePassword(), "users", secondaryGroupsViewer, "");
    }

    private String generateUserName() {
        // The hash is a 32-bit int, so the name is "tv" plus 12 hex digits. A hash of 0x1A2B gives
        // "tv000000001A2B", and a negative hash such as -1 gives "tv0000FFFFFFFF". Only 2^32 names
        // are possible.
        return String.format(Locale.US, VIEWER_USER_PREFIX + "%012X", UUID.randomUUID().hashCode());
    }

    private String generatePassword() {
        // 32 lowercase hex characters taken from a fresh random UUID.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String getJsonString(List<Camera> cameras, VapixUser vapixUser) {
        // Each dictionary item has a key of camera serial number, and a list of video sources for this camera
        Map<String, List<Camera>> cameraListsForSerialNumbers = cameraListsForSerialNumbers(cameras);

        // Build a list of a configurations for each device
        List<TvConfigurationDevice> jsonDevices = new ArrayList<>(cameraListsForSerialNumbers.size());

        // Find all camera with an associated ACS record
        List<MyAxisCamera> myAxisCameraList = MyAxisCamera.getAll(String.valueOf(siteId));

        // Build data structure for JSON serialization
        for (Map.Entry<String, List<Camera>> entry : cameraListsForSerialNumbers.entrySet()) {
            String serialNumber = entry.getKey(); // -- Serial number is the key in the dictionary
            boolean useHttpsAuthentication = false;
            List<Camera> cameraList = entry.getValue(); // -- The cameras with this serial number
            // Never empty, because a list is created only when a camera is added to it.
            Camera firstDevice = cameraList.get(0); // -- Use the first camera to fetch device info
            Pair<DeviceLink, NonCameraDevice> tunnelCameraInfo = TunnelCamerasCache
                    .getInstance()
                    .getTunnelCameraInfo(serialNumber);
            boolean isTunnelDevice = tunnelCameraInfo != null;

            if (isTunnelDevice) {
                // This changes the caller's Camera object: its address and port now point at the
                // device behind the tunnel.
                firstDevice.setPort(tunnelCameraInfo.second.getHttpPort());
                firstDevice.setAddress(tunnelCameraInfo.second.getProductAddress());
            }

            // Decided from the first camera only, and applied to every video source with this
            // serial.
            if (firstDevice.getStreamAuthenticationMethod() == StreamAuthenticationMethod.HTTP) {
                useHttpsAuthentication = true;
            }

            List<TvConfigurationDeviceVideoSource> videoSourceList = new ArrayList<>();
            for (Camera camera : cameraList) {
                videoSourceList.add(new TvConfigurationDeviceVideoSource(
                        camera.getVideoSource(), camera.getName(), getStreamProfileName(camera, isTunnelDevice)));
            }

            // Calculate IP
            String localAddress = "";

            // The first record with a matching serial wins. Its local address and port, not the
            // camera's, go into the JSON.
            for (MyAxisCamera myAxisCamera : myAxisCameraList) {
                if (myAxisCamera.getSerialNumber().equals(firstDevice.getSerialNumber())) {
                    localAddress = myAxisCamera.getLocalAddress();
                    // One matched device without a local address fails the whole configuration,
                    // not just that device.
                    if (localAddress == null || localAddress.isEmpty()) {
                        AxisLog.w("Failed Companion TV configuration, no local address for " + myAxisCamera.getSerialNumber());
                        return null; // -- Force a cancellation of the entire process
                    }
                    jsonDevices.add(new TvConfigurationDevice(serialNumber, localAddress, myAxisCamera.getLocalPort(),
                                    videoSourceList, isTunnelDevice, useHttpsAuthentication));

                    AxisLog.d("Device configured for Companion TV: " + myAxisCamera.getSerialNumber() +
                        ", video sources: " + videoSourceList.size() + ", address: " + myAxisCamera.getLocalAddress());
                    break;
                }
            }

            // localAddress is still empty only when no record matched. Such a device is left out
            // of the JSON but does not abort the run.
            if (localAddress.isEmpty()) {
                AxisLog.d("Failed to find matching serial number, will not create TVConfiguration for device: " +
                        firstDevice.getSerialNumber());
            }
        }

        TvConfiguration jsonConfiguration =
                new TvConfiguration(vapixUser.getName(), vapixUser.getPassword(), jsonDevices);

        return new Gson().toJson(jsonConfiguration);
    }

    private Map<String, List<Camera>> cameraListsForSerialNumbers(List<Camera> cameras) {
        Map<String, List<Camera>> result = new HashMap<>();
        String serialNumber;
        List<Camera> videoSourceList;

        for (Camera camera : cameras) {
            serialNumber = camera.getSerialNumber();
            // Cameras keep their input order within a serial. The order of the serials themselves
            // follows the HashMap and is unspecified.
            videoSourceList = result.get(serialNumber);
            if (videoSourceList == null) {
                videoSourceList = new ArrayList<>();
                result.put(serialNumber, videoSourceList);
            }
            videoSourceList.add(camera);
        }
        return result;
    }

    /**
     * Fetches the Stream Profile (ACC Low, ACC High or the profile's actual name) for the given cameras video source
     */
    private String getStreamProfileName(Camera camera, boolean isTunnelCamera) {
        String name;
        // Non-tunnel cameras always look up the HIGH profile type.
        if (!isTunnelCamera) {
            name = (new StreamProfileDatabaseReader())
                    .fetchStreamProfile(camera.getSerialNumber(),
                            camera.getVideoSource(),
                            StreamProfileType.HIGH).getName();
        } else {
            // tunnel camera is using 'ACC_High' but we don't have stream profile for tunnel
            // cameras, so choose 'ACC_High'
            name = "ACC_High";
        }

        // If the StreamProfile has no name, use the 'ACC_Low' stream profile
        return name != null ? name : "ACC_Low";
    }
}
