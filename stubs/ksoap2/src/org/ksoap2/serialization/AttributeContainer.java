// Stand-in for ksoap2's org.ksoap2.serialization.AttributeContainer (ksoap2 is not served by any registry).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the attributes of an element. Lookups by name match the local name only. The envelope
 * writes attributes through getAttributeCount and getAttributeInfo, so a subclass can expose its
 * own fields as attributes by overriding those two.
 */
public class AttributeContainer {
    private final List<AttributeInfo> attributes = new ArrayList<>();

    public int getAttributeCount() {
        return attributes.size();
    }

    /**
     * Copies name, namespace and value of attribute index into info.
     */
    public void getAttributeInfo(int index, AttributeInfo info) {
        AttributeInfo attribute = attributes.get(index);
        info.name = attribute.name;
        info.namespace = attribute.namespace;
        info.setValue(attribute.getValue());
    }

    /**
     * Copies the value of attribute index into info.
     */
    public void getAttribute(int index, AttributeInfo info) {
        info.setValue(attributes.get(index).getValue());
    }

    /**
     * Replaces the attribute with the same name and namespace, or adds it.
     */
    public void setAttribute(AttributeInfo info) {
        for (int i = 0; i < attributes.size(); i++) {
            AttributeInfo attribute = attributes.get(i);
            if (sameName(attribute, info)) {
                attributes.set(i, info);
                return;
            }
        }
        attributes.add(info);
    }

    public void addAttribute(String name, Object value) {
        AttributeInfo info = new AttributeInfo();
        info.name = name;
        info.setValue(value);
        attributes.add(info);
    }

    public void addAttribute(AttributeInfo info) {
        attributes.add(info);
    }

    public boolean hasAttribute(String name) {
        return find(name) != null;
    }

    /**
     * Throws RuntimeException when there is no attribute of that name.
     */
    public Object getAttribute(String name) {
        AttributeInfo attribute = find(name);
        if (attribute == null) {
            throw new RuntimeException("illegal attribute: " + name);
        }
        return attribute.getValue();
    }

    /**
     * Returns null when there is no attribute of that name.
     */
    public Object getAttributeSafely(String name) {
        AttributeInfo attribute = find(name);
        return attribute == null ? null : attribute.getValue();
    }

    private AttributeInfo find(String name) {
        for (AttributeInfo attribute : attributes) {
            if (name.equals(attribute.name)) {
                return attribute;
            }
        }
        return null;
    }

    private static boolean sameName(AttributeInfo a, AttributeInfo b) {
        String namespaceA = a.namespace == null ? "" : a.namespace;
        String namespaceB = b.namespace == null ? "" : b.namespace;
        return namespaceA.equals(namespaceB) && a.name != null && a.name.equals(b.name);
    }
}
