// Stand-in for ksoap2's org.ksoap2.serialization.KvmSerializable (ksoap2 is not served by any registry).
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object the serialization envelope writes as an element whose children are its indexed
 * properties: getPropertyInfo names property i and getProperty gives its value.
 */
public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
