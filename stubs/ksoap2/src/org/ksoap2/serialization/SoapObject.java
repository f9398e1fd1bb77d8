// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (ksoap2 is not served by any registry).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * An element with child elements: its name and namespace, its attributes and its children in
 * document order, each kept as a PropertyInfo holding the child's value (a SoapObject, a
 * SoapPrimitive, null for a nil element, or any object to be written).
 */
public class SoapObject extends AttributeContainer implements KvmSerializable {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    @Override
    public int getPropertyCount() {
        return properties.size();
    }

    @Override
    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    /**
     * The value of the first child with this name. Throws RuntimeException when there is none.
     */
    public Object getProperty(String name) {
        PropertyInfo propertyInfo = find(name);
        if (propertyInfo == null) {
            throw new RuntimeException("illegal property: " + name);
        }
        return propertyInfo.getValue();
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    /**
     * The stored PropertyInfo of child index, value included.
     */
    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        PropertyInfo propertyInfo = this.properties.get(index);
        info.name = propertyInfo.name;
        info.namespace = propertyInfo.namespace;
        info.type = propertyInfo.type;
    }

    @Override
    public void setProperty(int index, Object value) {
        properties.get(index).setValue(value);
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo propertyInfo : properties) {
            if (name.equals(propertyInfo.name)) {
                return propertyInfo;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(String.valueOf(name)).append('{');
        for (PropertyInfo propertyInfo : properties) {
            result.append(propertyInfo.name).append('=').append(propertyInfo.getValue()).append("; ");
        }
        return result.append('}').toString();
    }
}
