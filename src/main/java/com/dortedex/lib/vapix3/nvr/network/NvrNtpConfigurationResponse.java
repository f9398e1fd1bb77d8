/*
 * Holds the NTP settings that Simple XML reads from a GetNtpConfigSuccess element. These are a
 * yes/no flag for using NTP, any number of NTPAddress entries, and a yes/no flag for taking the
 * NTP address from DHCP. Simple XML fills the fields through the annotated constructor. The yes/no
 * strings are stored as received and are only turned into booleans by the accessors.
 */
package com.dortedex.lib.vapix3.nvr.network;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "GetNtpConfigSuccess", strict = false)
public class NvrNtpConfigurationResponse {

    @Element(name = "UseNTP") private final String useNtp;

    /**
     * inline = true means each NTPAddress element sits directly under the root rather than inside
     * a wrapper element, and required = false lets the element be absent.
     */
    @ElementList(entry = "NTPAddress", inline = true, required = false)
    private final List<String> ntpAddresses;

    @Element(name = "NTPAddressDHCP") private final String ntpAddressDhcp;

    public NvrNtpConfigurationResponse(@Element(name = "UseNTP") String useNtp,
                                       @ElementList(entry = "NTPAddress", inline = true, required = false)
                                             List<String> ntpAddresses,
                                       @Element(name = "NTPAddressDHCP") String ntpAddressDhcp) {
        // When no NTPAddress element exists the list arrives as null, so it is replaced by an
        // empty list and getNtpAddresses does not return null for objects built here.
        this.ntpAddresses = (ntpAddresses == null) ? Collections.<String>emptyList() : ntpAddresses;
        this.useNtp = useNtp;
        this.ntpAddressDhcp = ntpAddressDhcp;
    }

    public boolean useNtp() {
        // Only the exact, case-sensitive text "yes" counts as true, so null, "no" or "Yes" all
        // give false.
        return useNtp != null && useNtp.equals("yes");
    }

    public List<String> getNtpAddresses() {
        return ntpAddresses;
    }

    public boolean useDhcpNtpAddress() {
        return ntpAddressDhcp != null && ntpAddressDhcp.equals("yes");
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NvrNtpConfigurationResponse that = (NvrNtpConfigurationResponse) o;

        // useNtp and ntpAddressDhcp are dereferenced directly here and in hashCode. Both come from
        // required elements, so Simple XML fails the read before an instance could hold null
        // there.
        if (!useNtp.equals(that.useNtp)) return false;
        if (ntpAddresses != null
                ? !ntpAddresses.equals(that.ntpAddresses)
                : that.ntpAddresses != null) {return false;}
        return ntpAddressDhcp.equals(that.ntpAddressDhcp);
    }

    @Override public int hashCode() {
        int result = useNtp.hashCode();
        result = 31 * result + (ntpAddresses != null ? ntpAddresses.hashCode() : 0);
        result = 31 * result + ntpAddressDhcp.hashCode();
        return result;
    }

    @Override public String toString() {
        return "NvrConfiguredNtpResponse{" +
                "useNtp='" + useNtp + '\'' +
                ", ntpAddresses='" + ntpAddresses + '\'' +
                ", ntpAddressDhcp='" + ntpAddressDhcp + '\'' +
                '}';
    }
}
