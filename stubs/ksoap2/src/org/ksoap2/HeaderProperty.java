// Stand-in for ksoap2's org.ksoap2.HeaderProperty (ksoap2 is not served by any registry): one HTTP header.
package org.ksoap2;

/**
 * One HTTP header, sent with a request by the transports or returned from a call.
 */
public class HeaderProperty {
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
