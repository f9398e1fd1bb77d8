// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo (ksoap2 is not served by any registry).
package org.ksoap2.serialization;

import java.util.Vector;

/**
 * Name, namespace, declared type and value of one child element.
 */
public class PropertyInfo {
    public static final Class STRING_CLASS = String.class;
    public static final Class INTEGER_CLASS = Integer.class;
    public static final Class BOOLEAN_CLASS = Boolean.class;
    public static final Class VECTOR_CLASS = Vector.class;

    public String name;
    public String namespace;
    /**
     * Starts as null in this stub, unlike ksoap2's PropertyInfo, whose type starts as its generic
     * object type.
     */
    public Object type;
    protected Object value;

    public PropertyInfo() {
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

    public void setType(Object type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + " : " + value;
    }
}
