package com.dortedex.acc.setup.installation.dns;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.dortedex.acc.AccApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gives the DNS servers the phone got with its Wi-Fi lease, so they can be copied to a device
 * that has none.
 */
public class DeviceWifiDnsProvider {

    private final Context context;

    /**
     * Uses the application context.
     */
    public DeviceWifiDnsProvider() {
        this.context = AccApplication.getContext();
    }

    /**
     * The primary and secondary DNS server of the Wi-Fi lease, in that order, as dotted IPv4
     * strings. Unset servers are left out, so the list is empty when Wi-Fi has no lease.
     */
    public List<String> getDnsAddresses() {
        List<String> dnsAddresses = new ArrayList<>(2);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager != null ? wifiManager.getDhcpInfo() : null;
        if (dhcpInfo == null) {
            return dnsAddresses;
        }
        if (dhcpInfo.dns1 != 0) {
            dnsAddresses.add(toDottedAddress(dhcpInfo.dns1));
        }
        if (dhcpInfo.dns2 != 0) {
            dnsAddresses.add(toDottedAddress(dhcpInfo.dns2));
        }
        return dnsAddresses;
    }

    /**
     * DhcpInfo keeps addresses in network byte order read as a little-endian int: the lowest byte
     * is the first octet.
     */
    private static String toDottedAddress(int address) {
        return String.format(Locale.US, "%d.%d.%d.%d",
                address & 0xff, (address >> 8) & 0xff, (address >> 16) & 0xff, (address >> 24) & 0xff);
    }
}
