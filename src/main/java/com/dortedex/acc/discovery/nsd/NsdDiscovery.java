/*
 * Discovers DNS-SD services through Android's NsdManager and keeps a list of resolved ones that
 * observers are told about. start begins discovery with a single NsdDiscoveryListener. Each
 * service it finds goes into a queue that is drained one resolve at a time, and each
 * NsdResolveListener callback releases the next one. A resolved service is wrapped, appended to
 * discoveredDevices, and every registered observer is then notified. resolveQueue and
 * resolveInProgress are touched only inside synchronized methods, while discoveredDevices is a
 * CopyOnWriteArrayList and is appended from the resolve callback outside the lock.
 */
package com.dortedex.acc.discovery.nsd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.dortedex.acc.discovery.MulticastDnsDiscovery;
import com.dortedex.acc.discovery.MulticastDnsDiscoveryObserverHelper;
import com.dortedex.acc.discovery.MulticastDnsServiceInfo;
import com.dortedex.lib.log.AxisLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class NsdDiscovery implements MulticastDnsDiscovery {
    private final NsdManager nsdManager;
    private final NsdManager.DiscoveryListener discoveryListener;

    /**
     * Only OBSERVABLE, because NsdMulticastDnsServiceInfo cannot supply a MAC address.
     */
    public static final Set<DiscoveryCapabilities> CAPABILITIES =
            EnumSet.of(DiscoveryCapabilities.OBSERVABLE);

    private final List<MulticastDnsServiceInfo> discoveredDevices;
    private final MulticastDnsDiscoveryObserverHelper observerHelper = new MulticastDnsDiscoveryObserverHelper();
    private boolean hasBeenStarted = false;

    /**
     * FIFO of found services that have not yet been handed to NsdManager for resolving.
     */
    private final Queue<NsdServiceInfo> resolveQueue = new ArrayDeque<>();
    // Since starting a second resolve operation while a previous one is active will result
    // in an ALREADY_ACTIVE failure, only one resolve operation can be run at a time.
    private boolean resolveInProgress = false;

    public NsdDiscovery(NsdManager nsdManager) {
        this.nsdManager = nsdManager;
        discoveredDevices = new CopyOnWriteArrayList<>();
        discoveryListener = new NsdDiscoveryListener();
    }

    /**
     * Convenience constructor that looks up the system NsdManager from the context.
     */
    public NsdDiscovery(Context context) {
        this((NsdManager) context.getSystemService(Context.NSD_SERVICE));
    }

    @Override
    public synchronized void start(String serviceType) {
        // Nothing resets this flag, stop included, so each instance runs one discovery.
        if(hasBeenStarted) {
            throw new IllegalStateException("Discovery cannot be run multiple times");
        }
        hasBeenStarted = true;

        discoveredDevices.clear();

        AxisLog.i("Starting NSD discovery, looking for " + serviceType);
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    @Override
    public synchronized void stop() {
        // NsdManager needs the same listener object that was given to discoverServices, which is
        // why it is kept in a field.
        nsdManager.stopServiceDiscovery(discoveryListener);
    }

    @Override
    public synchronized List<MulticastDnsServiceInfo> getDiscoveredDevices() {
        // Returns a copy, so callers cannot change the internal list and do not see later
        // additions.
        return new ArrayList<>(discoveredDevices);
    }

    @Override
    public void addObserver(Observer observer) {
        observerHelper.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        observerHelper.removeObserver(observer);
    }

    private void notifyDiscoveredDevicesChange() {
        observerHelper.notifyDiscoveredDevicesChange(this);
    }

    private synchronized void processResolveQueue() {
        // Example: services A, B and C are found in a row. A starts resolving, and B and C wait
        // here until each earlier resolve reports back through onResolveDone.
        if(resolveQueue.size() == 0) {
            return;
        }

        if(!resolveInProgress) {
            resolveInProgress = true;

            NsdServiceInfo serviceInfo = resolveQueue.remove();
            resolveServiceInfo(serviceInfo);
        }
    }

    private synchronized void addToResolveQueue(NsdServiceInfo serviceInfo) {
        resolveQueue.offer(serviceInfo);
        processResolveQueue();
    }

    /**
     * Called from both the success and the failure callback, so a failed resolve does not hold up
     * the rest of the queue.
     */
    private synchronized void onResolveDone() {
        resolveInProgress = false;
        processResolveQueue();
    }

    private class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            AxisLog.e("Failed to start discovery for " + serviceType + ", error code: " + errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            AxisLog.e("Failed to stop discovery for " + serviceType + ", error code: " + errorCode);
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            AxisLog.d("Discovery started for service type " + serviceType);
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            AxisLog.d("Discovery stopped for service type " + serviceType);
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            AxisLog.d("Service found: " + serviceInfo);
            // Found services are not resolved directly; the queue runs them one after another.
            addToResolveQueue(serviceInfo);
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            // Lost services are only logged and stay in discoveredDevices.
            AxisLog.d("Service lost: " + serviceInfo);
        }
    }

    private void resolveServiceInfo(NsdServiceInfo serviceInfo) {
        AxisLog.d("Resolving: " + serviceInfo);
        // Each request gets its own listener instance.
        nsdManager.resolveService(serviceInfo, new NsdResolveListener());
    }

    private class NsdResolveListener implements NsdManager.ResolveListener {
        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            AxisLog.e("Failed to resolve device: " + serviceInfo + ", error code: " + errorCode);
            onResolveDone();
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            AxisLog.d("Service resolved: " + serviceInfo);
            // The next queued resolve is started before this result is stored and published.
            // Entries are appended without checking for an existing entry for the same service.
            onResolveDone();
            discoveredDevices.add(new NsdMulticastDnsServiceInfo(serviceInfo));
            notifyDiscoveredDevicesChange();
        }
    }
}
