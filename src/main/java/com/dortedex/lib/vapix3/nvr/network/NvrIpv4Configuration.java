package com.dortedex.lib.vapix3.nvr.network;

import android.text.TextUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Container for results from getting an NVR devices IPv4 configuration.
 */
@Root(name = "GetIpv4ConfigSuccess", strict = false)
public class NvrIpv4Configuration {

    /**
     * Only this exact lowercase value counts as enabled.
     */
    private static final String XML_VALUE_YES = "yes";

    /**
     * Enabled and Dhcp are required, so parsed instances hold non-null values here. equals and
     * hashCode dereference them directly.
     */
    @Element(name = "Enabled")
    private final String ipv4Enabled;

    @Element(name = "Dhcp")
    private final String dhcpEnabled;

    @Element(name = "IpAddress", required = false)
    private final String ipAddress;

    @Element(name = "SubnetMask", required = false)
    private final String subnetMask;

    @Element(name = "DefaultRouter", required = false)
    private final String defaultRouter;

    /**
     * Simple also uses this constructor when parsing. Its parameter annotations, including
     * required = false, must match the field annotations exactly.
     */
    public NvrIpv4Configuration(@Element(name = "Enabled") final String ipv4Enabled,
                                @Element(name = "Dhcp") final String dhcpEnabled,
                                @Element(name = "IpAddress", required = false) final String ipAddress,
                                @Element(name = "SubnetMask", required = false) final String subnetMask,
                                @Element(name = "DefaultRouter", required = false) final String defaultRouter) {
        this.ipv4Enabled = ipv4Enabled;
        this.dhcpEnabled = dhcpEnabled;
        this.ipAddress = ipAddress;
        this.subnetMask = subnetMask;
        this.defaultRouter = defaultRouter;
    }

    /**
     * Indicates whether or not IPv4 is enabled.
     *
     * @return {@code true} if IPv4 is enabled on the device, {@code false} otherwise.
     */
    public boolean isIpv4Enabled(){
        // TextUtils.equals handles null, so null or any value other than "yes", such as "Yes" or
        // "true", gives false.
        return TextUtils.equals(XML_VALUE_YES, ipv4Enabled);
    }

    /**
     * Indicates whether or not DHCP is enabled.
     *
     * @return {@code true} if DHCP is enabled on the device, {@code false} otherwise.
     */
    public boolean isDhcpEnabled() {
        // Follows the same rule as isIpv4Enabled.
        return TextUtils.equals(XML_VALUE_YES, dhcpEnabled);
    }

    /**
     * Gets the IPv4 address of the device.
     *
     * @return IPv4 address encapsulated in a String, or null if not present.
     */
    public String getIpv4Address() {
        return ipAddress;
    }

    /**
     * Gets the subnet mask of the device.
     *
     * @return Subnet mask encapsulated in a String, or null if not present.
     */
    public String getSubnetMask() {
        return subnetMask;
    }

    /**
     * Gets the IPv4 address of the device's default router (aka default gateway).
     *
     * @return Default router encapsulated in a String, or null if not present.
     */
    public String getDefaultRouterAddress() {
        return defaultRouter;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final NvrIpv4Configuration that = (NvrIpv4Configuration) o;

        if (!ipv4Enabled.equals(that.ipv4Enabled)) {
            return false;
        }
        if (!dhcpEnabled.equals(that.dhcpEnabled)) {
            return false;
        }
        // Optional fields are compared with null handled: two nulls are equal, and null against a
        // value is not.
        if (ipAddress != null ? !ipAddress.equals(that.ipAddress) : that.ipAddress != null) {
            return false;
        }
        if (subnetMask != null ? !subnetMask.equals(that.subnetMask) : that.subnetMask != null) {
            return false;
        }
        return defaultRouter != null ? defaultRouter.equals(that.defaultRouter) : that.defaultRouter == null;
    }

    @Override
    public int hashCode() {
        int result = ipv4Enabled.hashCode();
        result = 31 * result + dhcpEnabled.hashCode();
        // An absent optional field contributes 0, which matches equals treating two nulls as
        // equal.
        result = 31 * result + (ipAddress != null ? ipAddress.hashCode() : 0);
        result = 31 * result + (subnetMask != null ? subnetMask.hashCode() : 0);
        result = 31 * result + (defaultRouter != null ? defaultRouter.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NvrIpv4Configuration{" +
                "ipv4Enabled='" + ipv4Enabled + '\'' +
                ", dhcpEnabled='" + dhcpEnabled + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", subnetMask='" + subnetMask + '\'' +
                ", defaultRouter='" + defaultRouter + '\'' +
                '}';
    }
}
