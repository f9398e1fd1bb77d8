/*
 * Runs a fixed two-second mDNS browse for the NVR service type through the static BonjourDiscovery
 * state and turns its results into host, port and MAC entries. start clears the old results,
 * starts the shared discovery and posts a delayed runnable that ends it. While isRunningDiscover
 * is set, both getDiscoveredDevices and the stop path rebuild the list from the live discovery
 * map. After the run ends, the last snapshot is what callers get.
 */
package com.dortedex.acc.discovery;

import android.os.Handler;

import com.dortedex.acc.discovery.jmdns.BonjourDiscovery;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jmdns.ServiceInfo;

/**
 * Class for quickly getting a list of NVR cameras
 * on a local network.
 */
public class NvrDiscoverer {

    /**
     * Handler() binds to the looper of the constructing thread, so the end runnable runs on that
     * thread, and construction needs a thread with a looper.
     */
    private Handler handler = new Handler();
    /**
     * Set only between this object's start and stopDiscover; while it is false the list is no
     * longer refreshed from the shared discovery.
     */
    private boolean isRunningDiscover;

    private static final String BONJOUR_NVR_DEVICE_TYPE = BonjourDiscovery.DeviceType.NVR_LOCAL.fullyQualifiedType;
    private static final long DISCOVER_TIME_MILLIS = 2000;

    private List<NvrDiscoveredDevice> currentDiscoveredDevices = new ArrayList<>();

    /**
     * Fires DISCOVER_TIME_MILLIS after start and ends the run, taking a final snapshot first.
     */
    private Runnable endDiscoverRunnable = new Runnable() {
        @Override
        public void run() {
            stopDiscover();
            AxisLog.d("Found this nbr of NVR devices:"+currentDiscoveredDevices.size());
        }
    };

    /**
     * Start the discover for getting NVR devices. {@link #getDiscoveredDevices()} can be used
     * after this is called to get the result.
     */
    public void start() {
        // The discovery state is static, so if any browse is already running, including one
        // started by other code, start does nothing and the previous results stay.
        if (!BonjourDiscovery.isDiscovering()) {
            currentDiscoveredDevices.clear();
            isRunningDiscover = true;
            BonjourDiscovery.start(new TaskCancellation(), BONJOUR_NVR_DEVICE_TYPE);
            // A stop() leaves the earlier end runnable pending; removing it first keeps an old
            // timer from cutting this new run short.
            handler.removeCallbacks(endDiscoverRunnable);
            handler.postDelayed(endDiscoverRunnable, DISCOVER_TIME_MILLIS);
        }
    }

    /**
     * Stop the discover and close to mDNS network.
     */
    public void stop() {
        // Only a running browse that includes the NVR type is stopped, so a browse for other types
        // started elsewhere is left alone. A pending end runnable later finds isRunningDiscover
        // false and does nothing.
        if (BonjourDiscovery.isDiscovering() && BonjourDiscovery.getDeviceTypes().contains(BONJOUR_NVR_DEVICE_TYPE)) {
            stopDiscover();
        }
    }

    /**
     * Will return a copy of the current devices that are discovered.
     */
    public List<NvrDiscoveredDevice> getDiscoveredDevices() {
        updateCurrentDiscoveredDevices();
        return new ArrayList<>(currentDiscoveredDevices);
    }

    private void stopDiscover() {
        if (isRunningDiscover) {
            // The snapshot must come before the flag is cleared, because
            // updateCurrentDiscoveredDevices reads nothing once it is false.
            updateCurrentDiscoveredDevices();
            isRunningDiscover = false;
            BonjourDiscovery.stop();
        }
    }

    private void updateCurrentDiscoveredDevices() {
        if (isRunningDiscover) {
            // Rebuilt from the discovery each time so repeated updates don't add duplicates.
            currentDiscoveredDevices.clear();
            Map<String, ServiceInfo> discoveredDevices = BonjourDiscovery.getDiscoveredDevices();
            for (Map.Entry<String, ServiceInfo> entry : discoveredDevices.entrySet()) {
                ServiceInfo serviceInfo = entry.getValue();
                // The key is the uppercased MAC under which the discovery stored the service.
                String macAddress = entry.getKey();
                if (serviceInfo != null) {
                    Inet4Address [] inet4Addresses = serviceInfo.getInet4Addresses();

                    // A service with no IPv4 address is skipped and reported as a non-fatal error;
                    // with several addresses, only the first is used.
                    if ((inet4Addresses == null) || inet4Addresses.length == 0) {
                        AxisLog.d("No IPv4 address found for NVR - ignoring it.");
                        DataAnalyticsManager.getInstance().logNonFatalError(new Throwable("NVR has no IPv4 address"));
                    } else {
                        currentDiscoveredDevices.add(new NvrDiscoveredDevice(macAddress, inet4Addresses[0].getHostAddress(),
                                serviceInfo.getPort()));
                    }
                }
            }
        }
    }

    public static class NvrDiscoveredDevice {
        private String macAddress;
        private String host;
        private int port;

        private NvrDiscoveredDevice(String macAddress, String host, int port) {
            this.macAddress = macAddress;
            this.host = host;
            this.port = port;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }
    }
}
