package com.dortedex.acc.discovery;

import java.net.InetAddress;

/**
 * Interface for a Multicast DNS (mDNS) Service Info. Used when discovering mDNS services.
 */
public interface MulticastDnsServiceInfo {

    String getName();

    /**
     * Get the inet address of the discovered service
     *
     * @return InetAddress of a service
     */
    InetAddress getAddress();

    /**
     * The port advertised by the service, used together with getAddress().
     */
    int getPort();

    /**
     * Get mac address of the service.
     *
     * @return mac address of the service
     */
    String getMacAddress();
}
