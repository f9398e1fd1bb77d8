/*
 * Holds the arbitrary child elements of a SOAP documentation element and exposes them to the
 * ksoap2 serializer as indexed properties. The parsing constructor copies each child PropertyInfo
 * of an incoming SoapObject into the any list. getProperty and getPropertyInfo then read back the
 * value, or the name, type and namespace, by the same index.
 */
package com.dortedex.lib.vapix3.event.autogen;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SoapDocumentation extends AttributeContainer implements KvmSerializable {
    /**
     * Index order matches the order of children in the parsed element. Each entry keeps its name,
     * namespace, type and value.
     */
    public ArrayList<PropertyInfo> any = new ArrayList<PropertyInfo>();

    public SoapDocumentation() {
    }

    public SoapDocumentation(Object paramObj, SoapExtendedSoapSerializationEnvelope __envelope) {
        if (paramObj == null)
            return;
        AttributeContainer inObj = (AttributeContainer) paramObj;
        // Input that is not a SoapObject, such as a primitive, leaves the list empty.
        if (inObj instanceof SoapObject) {
            SoapObject content = (SoapObject) inObj;

            int size = content.getPropertyCount();
            for (int i0 = 0; i0 < size; i0++) {
                PropertyInfo propertyInfo = content.getPropertyInfo(i0);
                propertyInfo.getValue();
                any.add(propertyInfo);
            }
        }
    }

    public Object getProperty(int propertyIndex) {
        // An out-of-range index returns null instead of throwing.
        if (propertyIndex >= 0 && propertyIndex < any.size() + 0) {
            return this.any.get(propertyIndex + 0).getValue();
        }
        return null;
    }

    public int getPropertyCount() {
        return this.any.size() + 0;
    }

    /**
     * For an out-of-range index the passed info object is left unchanged.
     */
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        if (propertyIndex >= 0 && propertyIndex < any.size() + 0) {
            PropertyInfo desc = this.any.get(propertyIndex + 0);
            info.type = desc.type;
            info.name = desc.name;
            info.namespace = desc.namespace;
        }
    }

    /**
     * Writes are ignored, so deserializing through this interface does not fill the list; only the
     * parsing constructor does.
     */
    public void setProperty(int arg0, Object arg1) {
    }
}
