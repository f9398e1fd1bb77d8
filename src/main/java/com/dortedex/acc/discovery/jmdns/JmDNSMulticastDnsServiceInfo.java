/*
 * Read-only view of a JmDNS ServiceInfo as a MulticastDnsServiceInfo: name and port come straight
 * from it, the MAC address from BonjourDiscovery and the address from ServiceInfoHelper, which
 * prefers an address that is not link-local.
 */
package com.dortedex.acc.discovery.jmdns;

import com.dortedex.acc.discovery.MulticastDnsServiceInfo;

import java.net.InetAddress;

import javax.jmdns.ServiceInfo;

class JmDNSMulticastDnsServiceInfo implements MulticastDnsServiceInfo {
    private final ServiceInfo serviceInfo;

    JmDNSMulticastDnsServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    @Override
    public String getName() {
        return serviceInfo.getName();
    }

    @Override
    public String getMacAddress() {
        // Looked up on each call rather than cached in the wrapper.
        return BonjourDiscovery.getMacAddress(serviceInfo);
    }

    @Override
    public InetAddress getAddress() {
        return ServiceInfoHelper.getInetAddress(serviceInfo);
    }

    @Override
    public int getPort() {
        return serviceInfo.getPort();
    }

    @Override
    public String toString() {
        return "JmDNSMulticastDnsServiceInfo{" +
               "serviceInfo=" + serviceInfo +
               '}';
    }
}
