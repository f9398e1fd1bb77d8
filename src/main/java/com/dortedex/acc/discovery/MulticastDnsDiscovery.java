package com.dortedex.acc.discovery;

import java.util.List;

/**
 * Interface for a Multicast DNS (mDNS) discovery.
 */
public interface MulticastDnsDiscovery {

    /**
     * Possible capabilities of a discovery implementation.
     */
    enum DiscoveryCapabilities {
        /**
         * If the discovery implementation is determining mac address for the discovered devices.
         */
        DETERMINE_MAC_ADDRESS,
        /**
         * Discovery implementation that notifies observers of changes to the discovered devices.
         */
        OBSERVABLE
    }

    /**
     * Interface for receiving changes to the discovered mDNS devices list.
     */
    interface Observer {
        /**
         * Receives the discovery that changed, so one observer can watch several discoveries.
         */
        void onDiscoveredDevicesChange(MulticastDnsDiscovery discovery);
    }

    /**
     * The observer is notified on changes to getDiscoveredDevices().
     */
    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    /**
     * Start discovery.
     * @param type service type to be discovered.
     */
    void start(String type);

    /**
     * Stop discovery.
     */
    void stop();

    /**
     * Get discovered devices.
     *
     * @return list of discovered {@link MulticastDnsServiceInfo}
     */
    List<MulticastDnsServiceInfo> getDiscoveredDevices();
}
