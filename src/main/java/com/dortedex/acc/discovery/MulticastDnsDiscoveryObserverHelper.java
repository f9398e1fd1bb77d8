/*
 * Keeps discovery observers without duplicates and calls each one when the discovered devices
 * change. The copy-on-write list is iterated over a snapshot, so a callback may add or remove
 * observers without a ConcurrentModificationException.
 */
package com.dortedex.acc.discovery;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps {@link MulticastDnsDiscovery.Observer}s and notifies them of changes to the discovered devices.
 */
public class MulticastDnsDiscoveryObserverHelper {

    private final List<MulticastDnsDiscovery.Observer> observers = new CopyOnWriteArrayList<>();

    public void addObserver(MulticastDnsDiscovery.Observer observer) {
        // Registering the same observer twice has no effect, so it is called only once per change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(MulticastDnsDiscovery.Observer observer) {
        observers.remove(observer);
    }

    public void notifyDiscoveredDevicesChange(MulticastDnsDiscovery discovery) {
        for (MulticastDnsDiscovery.Observer observer : observers) {
            observer.onDiscoveredDevicesChange(discovery);
        }
    }
}
