/*
 * Adapts a JmDNS-based discovery to the MulticastDnsDiscovery interface by passing start, stop and
 * the device list to static BonjourDiscovery calls. start may be called only once per instance.
 * getDiscoveredDevices wraps each JmDNS ServiceInfo from BonjourDiscovery's map in a
 * JmDNSMulticastDnsServiceInfo. The observer methods only log, so callers must poll
 * getDiscoveredDevices for results.
 */
package com.dortedex.acc.discovery.jmdns;

import com.dortedex.acc.discovery.MulticastDnsDiscovery;
import com.dortedex.acc.discovery.MulticastDnsServiceInfo;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.jmdns.ServiceInfo;

/**
 * {@link MulticastDnsDiscovery} for use with JmDNS.
 */
public class JmDNSDiscovery implements MulticastDnsDiscovery {
    /**
     * Suffix that start appends to a service type that lacks it, for example "_http._tcp" becomes
     * "_http._tcp.local.".
     */
    private static final String SERVICE_TYPE_SUFFIX = ".local.";

    /**
     * Includes MAC address lookup but not OBSERVABLE, which matches the observer methods below
     * that only log.
     */
    public static final Set<DiscoveryCapabilities> CAPABILITIES =
            EnumSet.of(DiscoveryCapabilities.DETERMINE_MAC_ADDRESS);
    private boolean hasBeenStarted = false;

    @Override
    public synchronized void start(String serviceType) {
        // The flag is per instance and nothing resets it, stop included, so a stopped instance
        // cannot be started again.
        if(hasBeenStarted) {
            throw new IllegalStateException("Discovery cannot be run multiple times");
        }
        hasBeenStarted = true;

        if(!serviceType.endsWith(SERVICE_TYPE_SUFFIX)) {
            String serviceTypeWithSuffix = serviceType + SERVICE_TYPE_SUFFIX;
            AxisLog.d("Changing device type from '" + serviceType + "' to '" + serviceTypeWithSuffix + "' to be compatible with jmdns");
            serviceType = serviceTypeWithSuffix;
        }

        AxisLog.i("Starting jmdns discovery, looking for " + serviceType);
        // A new TaskCancellation is created here and not kept, so this class holds nothing to
        // cancel the start with; ending discovery goes through stop().
        BonjourDiscovery.start(new TaskCancellation(), serviceType);
    }

    @Override
    public synchronized void stop() {
        AxisLog.d("Stopping jmdns discovery");
        BonjourDiscovery.stop();
    }

    @Override
    public synchronized List<MulticastDnsServiceInfo> getDiscoveredDevices() {
        // Reads the values of BonjourDiscovery's device map at call time; the list returned is a
        // new snapshot of wrappers built from them.
        Collection<ServiceInfo> discoveredDevices = BonjourDiscovery.getDiscoveredDevices().values();

        List<MulticastDnsServiceInfo> result = new ArrayList<>(discoveredDevices.size());
        for (ServiceInfo jmdnsServiceInfo : discoveredDevices) {
            result.add(toServiceInfo(jmdnsServiceInfo));
        }

        return result;
    }

    @Override
    public void addObserver(Observer observer) {
        // Only logs a warning: the observer is not stored and is never notified.
        AxisLog.w(getClass().getCanonicalName() + " does not support the observable capability");
    }

    @Override
    public void removeObserver(Observer observer) {
        AxisLog.w(getClass().getCanonicalName() + " does not support the observable capability");
    }

    private static MulticastDnsServiceInfo toServiceInfo(ServiceInfo jmdnsServiceInfo) {
        return new JmDNSMulticastDnsServiceInfo(jmdnsServiceInfo);
    }
}
