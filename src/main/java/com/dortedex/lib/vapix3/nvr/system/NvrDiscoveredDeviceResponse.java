/*
 * Represents one Device element from a discovery reply, built by Simple XML through the annotated
 * constructor. All five child elements are required, so a missing one fails the read. The MAC
 * address is normalized during construction, so the same MAC written with or without colons, in
 * either case, compares equal in equals and hashCode. The other fields are kept exactly as
 * received.
 */
package com.dortedex.lib.vapix3.nvr.system;

import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Device", strict = false)
public class NvrDiscoveredDeviceResponse {

    @Element(name = "Name") private final String name;

    @Element(name = "Type") private final String type;

    @Element(name = "Ip") private final String ip;

    @Element(name = "Interface") private final String interfaceType;

    @Element(name = "Mac") private final String mac;

    public NvrDiscoveredDeviceResponse(@Element(name = "Name") String name,
                                          @Element(name = "Type") String type,
                                          @Element(name = "Ip") String ip,
                                          @Element(name = "Interface") String interfaceType,
                                          @Element(name = "Mac") String mac) {
        this.name = name;
        this.type = type;
        this.ip = ip;
        this.interfaceType = interfaceType;
        // trimMacAddress dereferences its argument, so a null MAC makes the constructor throw
        // NullPointerException.
        this.mac = trimMacAddress(mac);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getIp() {
        return ip;
    }

    public String getInterface() {
        return interfaceType;
    }

    public String getMacAddress() {
        return mac;
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is used rather than a class comparison, so an instance of a subclass can
        // equal this one.
        if (!(o instanceof NvrDiscoveredDeviceResponse)) {
            return false;
        }

        NvrDiscoveredDeviceResponse that = (NvrDiscoveredDeviceResponse) o;

        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (type != null ? !type.equals(that.type) : that.type != null) {
            return false;
        }
        if (ip != null ? !ip.equals(that.ip) : that.ip != null) {
            return false;
        }
        if (interfaceType != null ? !interfaceType.equals(that.interfaceType) : that.interfaceType != null) {
            return false;
        }
        // This compares the normalized values, so "00:40:8c:12:34:56" and "00408C123456" are
        // treated as the same device MAC.
        return mac != null ? mac.equals(that.mac) : that.mac == null;
    }

    @Override public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (ip != null ? ip.hashCode() : 0);
        result = 31 * result + (interfaceType != null ? interfaceType.hashCode() : 0);
        result = 31 * result + (mac != null ? mac.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "NvrDiscoveredDeviceResponse{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", ip='" + ip + '\'' +
                ", interfaceType='" + interfaceType + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }

    /**
     * Removes every colon and upper-cases with Locale.US, so the result does not depend on the
     * default locale; "ac:cc:8e:0a:1b:2c" becomes "ACCC8E0A1B2C". Other separators such as '-' are
     * left in place.
     */
    private String trimMacAddress(String macAddress) {
        return macAddress.replaceAll(":", "").toUpperCase(Locale.US);
    }
}
