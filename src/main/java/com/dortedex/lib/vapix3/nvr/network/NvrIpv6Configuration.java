package com.dortedex.lib.vapix3.nvr.network;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Container for results from getting an NVR devices IPv6 configuration.
 */
@Root(name = "GetIpv6ConfigSuccess")
public class NvrIpv6Configuration {

    private static final String XML_VALUE_YES = "yes";

    /**
     * The root keeps Simple's default strict mode, unlike the IPv4 class, so an unexpected element
     * in the response fails parsing.
     */
    @Element(name = "Enabled")
    private final String enabled;

    @Element(name = "LinkLocalIpv6Address", required = false)
    private final String linkLocalIpv6Address;

    /**
     * Simple uses this constructor when parsing, so its annotations must match the field
     * annotations.
     */
    public NvrIpv6Configuration(@Element(name = "Enabled") final String enabled,
                                @Element(name = "LinkLocalIpv6Address", required = false) final String linkLocalIpv6Address) {
        this.enabled = enabled;
        this.linkLocalIpv6Address = linkLocalIpv6Address;
    }

    /**
     * Indicates whether or not IPv6 is enabled.
     *
     * @return {@code true} if IPv6 is enabled on the device, {@code false} otherwise.
     */
    public boolean isIpv6Enabled() {
        // Null or anything other than exactly "yes" gives false.
        return enabled != null && enabled.equals(XML_VALUE_YES);
    }

    /**
     * Gets the link local IP v6 address.
     *
     * @return String representing the link local IP v6 address or null if not configured.
     */
    public String getIpv6LinkLocalAddress() {
        return linkLocalIpv6Address;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final NvrIpv6Configuration that = (NvrIpv6Configuration) o;

        // Both fields are compared and hashed with null handled, so instances built directly with
        // nulls still work.
        if (enabled != null ? !enabled.equals(that.enabled) : that.enabled != null) {
            return false;
        }
        return linkLocalIpv6Address != null
                ? linkLocalIpv6Address.equals(that.linkLocalIpv6Address)
                : that.linkLocalIpv6Address == null;
    }

    @Override
    public int hashCode() {
        int result = enabled != null ? enabled.hashCode() : 0;
        result = 31 * result + (linkLocalIpv6Address != null ? linkLocalIpv6Address.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NvrIpv6Configuration{" +
                "enabled='" + enabled + '\'' +
                ", linkLocalIpv6Address='" + linkLocalIpv6Address + '\'' +
                '}';
    }
}
