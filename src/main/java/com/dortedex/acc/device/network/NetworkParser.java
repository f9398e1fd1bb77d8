/*
 * Answers network questions about a device from a flat map of parameter names to values. It finds
 * the subnet mask of the interface that owns a given address, checks whether IPv6 is on with
 * addresses on that interface, and checks whether a zero-configuration address is set. The address
 * lookups first search the values for the address and read the eth number out of the matching key.
 * They then build the per-interface key from that number. The public parameter sets hold wildcard
 * keys for callers to fetch, so that the map contains every interface's entries.
 */
package com.dortedex.acc.device.network;

import android.text.TextUtils;

import com.dortedex.lib.log.AxisLog;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkParser {
    // Parameters
    private static final String PARAM_NETWORK_ZERO_CONF_IP_ADDRESS = "Network.ZeroConf.IPAddress";
    private static final String PARAM_NETWORK_IPV6_ENABLED = "Network.IPv6.Enabled";
    /**
     * Filled with the interface index: 0 gives Network.eth0.IPv6.IPAddresses.
     */
    private static final String PARAM_NETWORK_ETH_IPV6_IPADDRESSES_STRING_FORMAT = "Network.eth%d.IPv6.IPAddresses";
    private static final String PARAM_NETWORK_ETH_ALL_IP_ADDRESS = "Network.*.IPAddress";
    private static final String PARAM_NETWORK_ETH_SUBNET_STRING_FORMAT = "Network.eth%d.SubnetMask";
    private static final String PARAM_NETWORK_ETH_ALL_SUBNET_MASK = "Network.*.SubnetMask";
    private static final String PARAM_NETWORK_ETH_ALL_IPv6_IP_ADDRESSES = "Network.*.IPv6.IPAddresses";
    /**
     * Group 1 captures the interface number; only keys of the form ethN match.
     */
    private static final String PARAM_NETWORK_ETH_IP_ADDRESS_REGEXP_PATTERN = "Network\\.eth(\\d+)\\.IPAddress";

    // Values
    private static final String PARAM_VALUE_YES = "yes";

    private NetworkParser() { }

    // Public
    public static final Set<String> NETWORK_IPV4_SUBNET_MASK_PARAMETERS = Collections.unmodifiableSet(new HashSet<String>() {{
        add(PARAM_NETWORK_ETH_ALL_IP_ADDRESS);
        add(PARAM_NETWORK_ETH_ALL_SUBNET_MASK);
    }});

    /**
     * Adds the IPv6 flag and the per-interface IPv6 address lists to the address keys needed for
     * the index lookup.
     */
    public static final Set<String> IS_IPv6_ENABLED_PARAMETERS = Collections.unmodifiableSet(new HashSet<String>() {{
        add(PARAM_NETWORK_ETH_ALL_IP_ADDRESS);
        add(PARAM_NETWORK_IPV6_ENABLED);
        add(PARAM_NETWORK_ETH_ALL_IPv6_IP_ADDRESSES);
    }});

    /**
     * If Network.eth1.IPAddress equals address, the index is 1 and the value of
     * Network.eth1.SubnetMask is returned. Throws ParseException if no ethN address key holds the
     * address or that index has no mask key.
     */
    public static String parseEthSubnetMaskForAddress(Map<String, String> vapixParameters, String address)
            throws ParseException {
        int ethernetIndex = parseEthernetInterfaceIndex(vapixParameters, address);
        AxisLog.d("Ethernet index " + ethernetIndex + " found for address " + address);

        return parseSubnetMaskForEthernetInterface(vapixParameters, ethernetIndex);
    }

    /**
     * Returns true if IPv6 is enabled and the ethernet interface with the given address has IPv6 addresses.
     *
     * @param vapixParameters Vapix parameters.
     * @param address network address.
     * @return true if ipv6 is enabled and an ipv6 address is available for the interface.
     */
    public static boolean isIpv6EnabledWithAddressAvailable(Map<String, String> vapixParameters, String address) {
        // Checked first, so a disabled flag returns false without searching for the interface.
        if (!isIpv6Enabled(vapixParameters)) {
            return false;
        }

        int ethernetIndex;
        try {
            ethernetIndex = parseEthernetInterfaceIndex(vapixParameters, address);
        } catch (ParseException e) {
            // An address found on no ethN interface is reported as no IPv6 rather than as an
            // error.
            return false;
        }

        String ipv6AddressesKey = String.format(Locale.US, PARAM_NETWORK_ETH_IPV6_IPADDRESSES_STRING_FORMAT, ethernetIndex);
        // Any non-empty value counts; the address list itself is not parsed.
        return !TextUtils.isEmpty(vapixParameters.get(ipv6AddressesKey));
    }

    /**
     * Returns true if the device supports and has zero conf enabled.
     *
     * @param vapixParameters Vapix parameters.
     * @return true if zero conf is available.
     */
    public static boolean isZeroConfAvailable(Map<String, String> vapixParameters) {
        // A missing or empty zero-configuration address gives false.
        return !TextUtils.isEmpty(vapixParameters.get(PARAM_NETWORK_ZERO_CONF_IP_ADDRESS));
    }

    private static boolean isIpv6Enabled(Map<String, String> vapixParameters) {
        // Only an exact lowercase yes enables IPv6; a missing key gives false.
        return TextUtils.equals(PARAM_VALUE_YES, vapixParameters.get(PARAM_NETWORK_IPV6_ENABLED));
    }

    private static int parseEthernetInterfaceIndex(Map<String, String> vapixParameters, String address) throws ParseException {
        // Key is a parameter string and parameter value is an ip address
        for (Map.Entry<String, String> parameterEntry : vapixParameters.entrySet()) {
            // Any entry whose value equals the address is tested, including ones under other keys.
            // The first such entry in map iteration order whose key also fits the ethN pattern
            // decides the index.
            if (address.equals(parameterEntry.getValue())) {
                // First match device address with Network.eth%d.IPAddress and parse the index from the key string
                Pattern p = Pattern.compile(PARAM_NETWORK_ETH_IP_ADDRESS_REGEXP_PATTERN);
                Matcher m = p.matcher(parameterEntry.getKey());

                if (m.matches()) {
                    // matcher.group(0) is the whole string
                    try {
                        // The pattern admits only digits, so the catch is reached only for a
                        // number too large for an int.
                        return Integer.parseInt(m.group(1));
                    } catch (NumberFormatException exception) {
                        throw new ParseException("Failed to get ethernet interface index from string "
                                + parameterEntry.getKey(), 0);
                    }
                }
            }
        }
        throw new ParseException("No ethernet interface found for address " + address, 0);
    }

    private static String parseSubnetMaskForEthernetInterface(Map<String, String> vapixParameters,
                                                              int ethernetInterface) throws ParseException {
        for (Map.Entry<String, String> parameterEntry : vapixParameters.entrySet()) {
            // Keys are compared exactly: interface 2 looks for Network.eth2.SubnetMask. The key
            // string is rebuilt for each entry.
            if (parameterEntry.getKey().equals(String.format(Locale.US,
                    PARAM_NETWORK_ETH_SUBNET_STRING_FORMAT, ethernetInterface))) {
                // The stored mask text is returned without any format check.
                return parameterEntry.getValue();
            }
        }

        throw new ParseException("No subnet mask found for ethernet interface " + ethernetInterface, 0);
    }
}
