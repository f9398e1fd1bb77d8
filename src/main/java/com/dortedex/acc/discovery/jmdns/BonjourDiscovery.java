/*
 * Wraps one process-wide JmDNS instance in static state, so callers can browse for one or more
 * mDNS service types and then look up results by MAC address. start acquires a Wi-Fi multicast
 * lock, binds JmDNS to the Wi-Fi address and registers one shared listener for each type. That
 * listener requests details for each added service and stores the resolved service under its MAC
 * property; TV-type services not stored that way go into a set sorted by address. stop unregisters
 * the listener, closes JmDNS on a background thread and releases the lock; cancelling the
 * TaskCancellation passed to start also calls stop. The timeout methods tell callers how long to
 * keep waiting.
 */
package com.dortedex.acc.discovery.jmdns;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dortedex.acc.AccApplication;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Class for handling Bonjour discovery.
 */
public class BonjourDiscovery {

    /**
     * Common Axis device types that can be discovered by Bonjour.
     * Provides the fully qualified type of each.
     */
    public enum DeviceType {
        VIDEO_LOCAL("_axis-video._tcp.local."),
        NVR_LOCAL("_axis-nvr._tcp.local."),
        TV_LOCAL("_axis-companion-tv._tcp.local.");

        /**
         * Filled in a static block because enum constructors run before the enum's static fields
         * are initialized, so the list cannot be built from the constructor.
         */
        private static final List<String> allFullyQualifiedTypes;

        static {
            List<String> fullyQualifiedTypes = new ArrayList<>(values().length);
            for (DeviceType type : DeviceType.values()) {
                fullyQualifiedTypes.add(type.fullyQualifiedType);
            }
            allFullyQualifiedTypes = Collections.unmodifiableList(fullyQualifiedTypes);
        }

        public final String fullyQualifiedType;

        DeviceType(String fullyQualifiedType) {
            this.fullyQualifiedType = fullyQualifiedType;
        }
    }

    /**
     * TXT record key holding the device MAC, matched case-insensitively.
     */
    private static final String MAC_PROPERTY = "macaddress";
    /**
     * Returned by getMacAddress when no MAC key exists; resolved services whose MAC equals it are
     * not stored by MAC.
     */
    private static final String EMPTY_MAC_ADDRESS = "";

    /**
     * Length of the discovery window; timeout() counts down from startedMillis.
     */
    public static final long DISCOVERY_TIME_MILLIS = 1500;
    /**
     * Upper bound for a single wait step handed out by timeoutRecheck.
     */
    private static final long TIMEOUT_RECHECK_MILLIS = 100;

    private static JmDNS jmdns;
    private static WifiManager.MulticastLock multicastLock;
    private static ServiceListener serviceListener;
    private static long startedMillis;
    private static boolean isStarted;

    /**
     * Uppercased MAC to service; a later resolution of the same MAC replaces the earlier entry.
     */
    private static Map<String, ServiceInfo> discoveredDevices = new HashMap<>();
    /**
     * Ordered by address string, so repeated resolutions of a TV service at the same address
     * collapse into one entry.
     */
    private static Set<ServiceInfo> discoveredTvDevices = new TreeSet<>(new ServiceInfoComparator());
    /**
     * Types the listener was registered for; stop unregisters from exactly this list.
     */
    private static List<String> deviceTypes = Collections.emptyList();
    private static TaskCancellation cancellation;

    static {
        AxisLog.d(BonjourDiscovery.class.getSimpleName() + " class is loaded");
    }

    /**
     * Lets cancellation of the task given to start end the running browse.
     */
    private static TaskCancellation.OnCancelListener onCancelListener = new TaskCancellation.OnCancelListener() {
        @Override
        public void onCancel() {
            stop();
        }
    };

    public synchronized static void start(TaskCancellation taskCancellation) {
        start(taskCancellation, DeviceType.allFullyQualifiedTypes);
    }

    public synchronized static void start(TaskCancellation taskCancellation, String deviceType) {
        start(taskCancellation, Collections.singletonList(deviceType));
    }

    private synchronized static void start(TaskCancellation taskCancellation, List<String> deviceTypes) {
        // A second start while running is ignored even if it asks for other types, so stop must
        // come first.
        if (isStarted) {
            AxisLog.w("Already started.");
            return;
        }
        BonjourDiscovery.deviceTypes = deviceTypes;
        AxisLog.d("Starting discovery on thread "+Thread.currentThread().getName());
        // The flags and cancellation listener are set before the try, so the stop() in the catch
        // passes its isStarted check and undoes the partial setup.
        isStarted = true;
        startedMillis = System.currentTimeMillis();
        cancellation = taskCancellation;
        taskCancellation.addListener(onCancelListener);
        discoveredDevices.clear();
        discoveredTvDevices.clear();

        try {
            acquireMulticast();
            long createMillis = System.currentTimeMillis();
            jmdns = createJmDNS();
            for (String deviceType : BonjourDiscovery.deviceTypes) {
                jmdns.addServiceListener(deviceType, getServiceListener());
            }
            AxisLog.d("JmDNS create time is " + (System.currentTimeMillis() - createMillis) +"ms.");
        } catch (Exception e) {
            AxisLog.w("Failed to start discovery.");
            AxisLog.exception(e);
            stop();
        }
    }

    public synchronized static void stop() {
        if (!isStarted) {
            AxisLog.w("Not started.");
            return;
        }

        if (jmdns != null) {
            for (String deviceType : deviceTypes) {
                // getServiceListener returns the same instance that start registered, which
                // removal needs in order to match. The field is cleared afterwards so that the
                // next start builds a fresh listener.
                jmdns.removeServiceListener(deviceType, getServiceListener());
            }
            AxisLog.v("Removed Service listener.");
            serviceListener = null;

            new Thread(new Runnable() {
                // Captures the instance now, so a later start that replaces BonjourDiscovery.jmdns
                // cannot cause the new instance to be closed.
                JmDNS jmdns = BonjourDiscovery.jmdns;
                public void run() {
                    try {
                        long closeMillis = System.currentTimeMillis();
                        // Closing runs off the caller's thread because it can take noticeable
                        // time, as the logged duration shows.
                        jmdns.close();

                        AxisLog.d("JmDNS close time is " + (System.currentTimeMillis() - closeMillis) +"ms.");
                    } catch (IOException e) {
                        AxisLog.w("Looks like discovery never started.");
                    }
                }
            }).start();
        }
        AxisLog.d("Stopping discovery on thread " + Thread.currentThread().getName());
        isStarted = false;
        // Detaching the listener keeps a later cancel of this task from stopping a later run.
        cancellation.removeListener(onCancelListener);
        cancellation = null;
        long nowMillis = System.currentTimeMillis();
        AxisLog.d("Discovery have been running for " + (nowMillis - startedMillis) + "ms.");
        releaseMulticast();
        AxisLog.d(String.format("Discovered cameras count: %s. Discovered TVs: %s",
                discoveredDevices.size(), discoveredTvDevices.size()));
    }

    public static synchronized boolean isDiscovering() {
        return isStarted;
    }

    public static synchronized List<String> getDeviceTypes() {
        return deviceTypes;
    }

    /**
     * Example: started 400 ms ago gives 1100; at 1500 ms or later, or when not started, it gives
     * 0.
     */
    public synchronized static long timeout() {
        // Wait for discovery timeout for caller to discover all cameras.
        if (isStarted) {
            long nowMillis = System.currentTimeMillis();
            if ((nowMillis - startedMillis) < DISCOVERY_TIME_MILLIS) {
                long timeout = DISCOVERY_TIME_MILLIS - (nowMillis - startedMillis);
                AxisLog.d("timeout=" + timeout);
                return timeout;
            }
        }
        return 0;
    }

    /**
     * Returns the remaining window only while some needed MAC is still missing, and 0 once every
     * needed MAC has resolved. It consumes the iterator, and each exists call locks separately
     * because this method is not synchronized.
     */
    public static long timeout(Iterator<String> neededMacIterator) {
        long timeout = timeout();
        if (timeout == 0) {
            return 0;
        }

        // Check if discovery is needed for all currently needed cameras.
        while (neededMacIterator.hasNext()) {
            if (!exists(neededMacIterator.next())) {
                return timeout; // timeout due to discovery is needed.
            }
        }
        AxisLog.d("All needed cameras discovered.");
        return 0; // No need for timeout. Discovery is not needed for the cameras specified.
    }

    public static long timeoutRecheck(long timeout) {
        // Caps each wait step, so 1100 gives 100 and 60 gives 60, which lets callers poll in steps
        // of at most 100 ms until the window ends.
        return (timeout <= TIMEOUT_RECHECK_MILLIS ? timeout : TIMEOUT_RECHECK_MILLIS);
    }

    public synchronized static boolean exists(String serial) {
        return discoveredDevices.containsKey(serial);
    }

    public synchronized static String getAddress(String serial) {
        ServiceInfo serviceInfo = discoveredDevices.get(serial);
        return ServiceInfoHelper.getAddress(serviceInfo);
    }

    public synchronized static int getPort(String serial) {
        return discoveredDevices.get(serial).getPort();
    }

    public synchronized static Map<String, ServiceInfo> getDiscoveredDevices() {
        // A read-only view of the live map, not a copy, so it reflects later resolutions and
        // removals.
        return Collections.unmodifiableMap(discoveredDevices);
    }

    public synchronized static List<ServiceInfo> getDiscoveredTvDevices() {
        // Copied under the lock, so the caller gets a fixed snapshot in address order.
        return Collections.unmodifiableList(new ArrayList<>(discoveredTvDevices));
    }

    public static String getMacAddress(ServiceInfo serviceInfo) {
        Enumeration<String> propertyNames = serviceInfo.getPropertyNames();
        while (propertyNames.hasMoreElements()) {
            String name = propertyNames.nextElement();
            if (MAC_PROPERTY.equalsIgnoreCase(name)) {
                // Uppercased with Locale.US, so differently cased TXT values map to the same key;
                // for example, aa12 becomes AA12.
                return serviceInfo.getPropertyString(name).toUpperCase(Locale.US);
            }
        }
        return EMPTY_MAC_ADDRESS;
    }

    private static JmDNS createJmDNS() throws IOException {
        InetAddress bindAddress = getBindAddress();
        if (bindAddress != null) {
            // Binds to the Wi-Fi address and uses its text as the host name; without an address,
            // JmDNS picks its own defaults.
            return JmDNS.create(bindAddress, bindAddress.getHostAddress());
        } else {
            return JmDNS.create();
        }
    }

    private static InetAddress getBindAddress() throws UnknownHostException {
        String ipAddress = getIpAddress();
        return InetAddress.getByName(ipAddress);
    }

    private static String getIpAddress() {
        Context context = AccApplication.getContext();
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        int ip = info.getIpAddress();
        // The integer holds the address with the first octet in the lowest byte; for example,
        // 0x0501A8C0 becomes 192.168.1.5.
        String ipString = String.format(Locale.US,"%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
        return ipString;
    }

    private static void acquireMulticast() {
        AxisLog.d("Acquire multicast lock.");
        Context context = AccApplication.getContext();
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifi.createMulticastLock("com.dortedex.acc");
        // Without this lock Wi-Fi may filter out multicast packets, so mDNS replies would not
        // arrive. With reference counting on, each acquire needs its own release.
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
    }

    private static void releaseMulticast() {
        AxisLog.d("Release multicast lock.");
        try {
            long releaseMillis = System.currentTimeMillis();
            multicastLock.release();
            AxisLog.d("Multicast lock release time is " + (System.currentTimeMillis() - releaseMillis) + "ms.");
        } catch (Exception e) {
            AxisLog.e("Failed to release multicast lock.");
            AxisLog.exception(e);
        }
    }

    /**
     * Builds one listener lazily and shares it across all registered types; synchronizing ensures
     * concurrent callers get the same instance.
     */
    private static synchronized ServiceListener getServiceListener() {
        if (serviceListener == null) {
            serviceListener = new ServiceListener() {
                @Override
                public void serviceResolved(ServiceEvent serviceEvent) {
                    ServiceInfo serviceInfo = serviceEvent.getInfo();
                    String macAddress = getMacAddress(serviceInfo);
                    synchronized (BonjourDiscovery.class) {
                        // A resolved service is stored by MAC only while started and only if the
                        // MAC is present. A TV-type service with a MAC therefore lands in
                        // discoveredDevices, and the TV set only gets TV services not stored by
                        // MAC.
                        if (isStarted && !EMPTY_MAC_ADDRESS.equals(macAddress)) {
                            discoveredDevices.put(macAddress,serviceInfo);
                            AxisLog.v("Resolved " + macAddress + " " + getAddress(macAddress) + ":" + getPort(macAddress));
                        } else if (serviceInfo.getType().equals(DeviceType.TV_LOCAL.fullyQualifiedType)) {
                            discoveredTvDevices.add(serviceInfo);
                        } else {
                            AxisLog.d("Resolved " + macAddress + " " + ServiceInfoHelper.getAddress(serviceInfo) + ":"
                                    + serviceInfo.getPort()
                                    + " but isn't added to the discovered list." +
                                    " Mac address was either null or the Discovery have stopped.");
                        }
                    }
                }

                @Override
                public void serviceRemoved(ServiceEvent serviceEvent) {
                    String macAddress = getMacAddress(serviceEvent.getInfo());
                    synchronized (BonjourDiscovery.class) {
                        // The service is removed from both collections: from the map by MAC, and
                        // from the TV set by its address, which the comparator uses.
                        discoveredDevices.remove(macAddress);
                        discoveredTvDevices.remove(serviceEvent.getInfo());
                    }
                }

                @Override
                public void serviceAdded(ServiceEvent serviceEvent) {
                    String type = serviceEvent.getType();
                    String name = serviceEvent.getName();

                    JmDNS dns;
                    synchronized (BonjourDiscovery.class) {
                        dns = jmdns;
                    }
                    // serviceAdded gives only a type and name, and this request leads to the later
                    // serviceResolved callback. The field is read under the lock, but the call is
                    // made outside it, so the class lock is not held during the network request.
                    dns.requestServiceInfo(type, name);
                }
            };
        }
        return serviceListener;
    }

    private static class ServiceInfoComparator implements Comparator<ServiceInfo> {
        @Override
        public int compare(ServiceInfo o1, ServiceInfo o2) {
            // Compares address strings lexicographically, which also defines when two TV services
            // count as the same entry.
            return ServiceInfoHelper.getAddress(o1).compareTo(ServiceInfoHelper.getAddress(o2));
        }
    }
}
