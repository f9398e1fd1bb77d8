/*
 * Picks one address of a JmDNS ServiceInfo, skipping IPv4 link-local addresses (169.254.x.x) while
 * another address is available.
 */
package com.dortedex.acc.discovery.jmdns;

import com.dortedex.lib.log.AxisLog;

import java.net.InetAddress;

import javax.jmdns.ServiceInfo;

public class ServiceInfoHelper {
    private ServiceInfoHelper() {}

    public static InetAddress getInetAddress(ServiceInfo serviceInfo) {
        InetAddress[] addresses = serviceInfo.getInetAddresses();

        for (InetAddress address : addresses) {
            if (!address.getHostAddress().startsWith("169.254.")) {
                return address;
            }
            AxisLog.d(address + ", this is a link local address, trying next address!");
        }
        // Reached only when every address is link-local; the first one is then returned as a
        // fallback.
        return addresses[0];

    }

    public static String getAddress(ServiceInfo serviceInfo) {
        return getInetAddress(serviceInfo).getHostAddress();
    }
}
