// Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive (ksoap2 is not served by any registry).
package org.ksoap2.serialization;

/**
 * An element holding only text, with its attributes. The two shared instances are markers for
 * property values: NullSkip leaves the element out, NullNilElement writes it with xsi:nil="true".
 */
public class SoapPrimitive extends AttributeContainer {
    public static final SoapPrimitive NullSkip = new SoapPrimitive(null, null, null);
    public static final SoapPrimitive NullNilElement = new SoapPrimitive(null, null, null);

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The text itself, or null when there is none.
     */
    @Override
    public String toString() {
        return value;
    }
}
