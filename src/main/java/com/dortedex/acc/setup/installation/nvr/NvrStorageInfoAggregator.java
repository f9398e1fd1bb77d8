/*
 * Adds NVR storage entries to the configurations of cameras that the NVR reports on its switch
 * ports. It queries the first NVR in the collection for its discovered devices and keeps those
 * whose interface name starts with SWITCH, ignoring case. Each kept device whose MAC address is a
 * key in the configuration map gets an NVR storage info built from the NVR's address, port,
 * credentials and serial number. The same map is changed in place and returned, and a failed or
 * cancelled request leaves it unchanged.
 */
package com.dortedex.acc.setup.installation.nvr;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiStorageInfo;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.system.NvrDiscoveredDeviceResponse;
import com.dortedex.lib.vapix3.nvr.system.NvrSystemClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

public class NvrStorageInfoAggregator {

    /**
     * Prefix compared against the upper-cased interface name of each discovered device.
     */
    private static final String INTERFACE_SWITCH_KEY = "SWITCH";

    /**
     * Created when the field is initialised; no constructor takes a different client.
     */
    private NvrSystemClient nvrClient = new NvrSystemClient();

    public Task<Map<String, SetupDeviceConfiguration>> addNvrStorageInfoAsync(final Collection<VapixDevice> nvrDevices,
                                                                              final Map<String, SetupDeviceConfiguration> deviceConfigurations,
                                                                              final CancellationToken token) {
        // With no NVR there is nothing to query, so the map is returned unchanged in an already
        // completed task, without a background thread.
        if(nvrDevices.isEmpty()){
            AxisLog.w("No NVR configuration supplied, cannot contact NVR for storage info");
            return Task.forResult(deviceConfigurations);
        }

        // Runs on a background thread because it blocks while waiting for the device-list request;
        // passing the token lets an already cancelled token stop the task before it starts.
        return Task.callInBackground(new Callable<Map<String, SetupDeviceConfiguration>>() {
            @Override
            public Map<String, SetupDeviceConfiguration> call() throws Exception {
                AxisLog.d("Adding NVR storage information to cameras");

                // Only the first device from the collection's iterator is queried; any other NVRs
                // in the collection are ignored.
                VapixDevice nvrDevice = nvrDevices.iterator().next();

                Task<Collection<NvrDiscoveredDeviceResponse>> nvrConnectedDevicesTask = getDevicesConnectedToSwitchAsync(nvrDevice, token);
                // Blocks this background thread until the whole request chain has finished.
                nvrConnectedDevicesTask.waitForCompletion();
                if (nvrConnectedDevicesTask.isFaulted()) {
                    AxisLog.w("Could not connect to the NVR to get connected devices.");
                    return deviceConfigurations;
                }

                Collection<NvrDiscoveredDeviceResponse> nvrConnectedDevices = nvrConnectedDevicesTask.getResult();
                AxisLog.d("Found " + nvrConnectedDevices.size() + " devices connected to the NVR");

                for (NvrDiscoveredDeviceResponse nvrSystemDevice : nvrConnectedDevices) {
                    String mac = nvrSystemDevice.getMacAddress();
                    // Only devices whose reported MAC is a key in the map get storage; the rest
                    // are skipped. Example: the NVR reports three switch devices and two of their
                    // MACs are keys, so those two configurations each gain one NVR storage info.
                    if (deviceConfigurations.containsKey(mac)) {
                        SetupDeviceConfiguration locatedDevice = deviceConfigurations.get(mac);
                        locatedDevice.addStorageInfo(UiStorageInfo.createNvrStorageInfo("0", nvrDevice.getAddress(), nvrDevice.getPort(), nvrDevice.getUsername(),
                                                                                        nvrDevice.getPassword(), nvrDevice.getSerialNumber()));
                    }
                }
                return deviceConfigurations;
            }
        }, token);
    }

    /**
     * A failed or cancelled request is logged and turned into an empty list, so the caller sees
     * zero connected devices instead of an error.
     */
    private Task<Collection<NvrDiscoveredDeviceResponse>> getDevicesConnectedToSwitchAsync(final VapixDevice nvrDevice, final CancellationToken ct) {
        return nvrClient.getDeviceListAsync(nvrDevice, ct)
                .onSuccess(new Continuation<Collection<NvrDiscoveredDeviceResponse>, Collection<NvrDiscoveredDeviceResponse>>() {
                    @Override
                    public Collection<NvrDiscoveredDeviceResponse> then( Task<Collection<NvrDiscoveredDeviceResponse>> task) {
                        List<NvrDiscoveredDeviceResponse> devicesConnectedToNvr = new ArrayList<>();
                        for (NvrDiscoveredDeviceResponse device : task.getResult()) {
                            if(isConnectedToNvr(device)){
                                devicesConnectedToNvr.add(device);
                            }
                        }
                        return devicesConnectedToNvr;
                    }
                }).continueWith(new Continuation<Collection<NvrDiscoveredDeviceResponse>, Collection<NvrDiscoveredDeviceResponse>>() {
                    @Override
                    public Collection<NvrDiscoveredDeviceResponse> then(
                            Task<Collection<NvrDiscoveredDeviceResponse>> task) {
                        if (task.isFaulted()) {
                            AxisLog.exceptionWithStackTrace(task.getError());
                            AxisLog.d("Something went wrong with the request to the nvr, the list with connected devices to the nvr will be empty.");
                            return Collections.emptyList();
                        }
                        if (task.isCancelled()) {
                            AxisLog.d("The request to the nvr has been cancelled; returning an empty list of connected devices.");
                            return Collections.emptyList();
                        }

                        return task.getResult();
                    }
                });
    }

    private static boolean isConnectedToNvr(NvrDiscoveredDeviceResponse device) {
        // Upper-casing with Locale.US keeps the result the same under locales with other case
        // rules; for example, "switch1" becomes "SWITCH1" and matches, while "eth0" does not.
        return device.getInterface().toUpperCase(Locale.US).startsWith(INTERFACE_SWITCH_KEY);
    }

}
