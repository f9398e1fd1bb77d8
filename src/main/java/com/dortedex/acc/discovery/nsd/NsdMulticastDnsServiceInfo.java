/*
 * Read-only view of a resolved NsdServiceInfo as a MulticastDnsServiceInfo, passing through its
 * service name, host and port.
 */
package com.dortedex.acc.discovery.nsd;

import android.net.nsd.NsdServiceInfo;

import com.dortedex.acc.discovery.MulticastDnsServiceInfo;

import java.net.InetAddress;

class NsdMulticastDnsServiceInfo implements MulticastDnsServiceInfo {
    private final NsdServiceInfo nsdServiceInfo;

    NsdMulticastDnsServiceInfo(NsdServiceInfo nsdServiceInfo) {
        this.nsdServiceInfo = nsdServiceInfo;
    }

    @Override
    public String getName() {
        return nsdServiceInfo.getServiceName();
    }

    @Override
    public String getMacAddress() {
        // NSD supplies no MAC address, so this always returns null and callers must handle that;
        // for this reason NsdDiscovery.CAPABILITIES leaves out DETERMINE_MAC_ADDRESS.
        return null;
    }

    @Override
    public InetAddress getAddress() {
        return nsdServiceInfo.getHost();
    }

    @Override
    public int getPort() {
        return nsdServiceInfo.getPort();
    }

    @Override
    public String toString() {
        return "NsdMulticastDnsServiceInfo{" +
               "nsdServiceInfo=" + nsdServiceInfo +
               '}';
    }
}
