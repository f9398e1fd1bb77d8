// Stand-in for ksoap2's org.ksoap2.serialization.AttributeInfo (ksoap2 is not served by any registry).
package org.ksoap2.serialization;

/**
 * Name, namespace and value of one XML attribute. An empty or null namespace means an unqualified
 * attribute; a name such as "xmlns:p" is written as it stands, declaring a prefix.
 */
public class AttributeInfo {
    public String name;
    public String namespace;
    protected Object value;

    public AttributeInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
