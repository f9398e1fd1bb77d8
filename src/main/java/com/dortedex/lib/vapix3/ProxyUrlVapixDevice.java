/*
 * VapixDevice variant that keeps a scheme and reports usesProxyUrl as true, a method it also makes
 * final.
 */
package com.dortedex.lib.vapix3;

public class ProxyUrlVapixDevice extends VapixDevice {
    private final String scheme;

    public ProxyUrlVapixDevice(String scheme, String address, String serialNumber) {
        // No port or credentials are stored: port is -1, and username and password are null.
        super(address, -1, null, null, serialNumber);
        this.scheme = scheme;

    }

    public String getScheme() {
        return scheme;
    }

    @Override
    public final boolean usesProxyUrl() {
        return true;
    }
}
