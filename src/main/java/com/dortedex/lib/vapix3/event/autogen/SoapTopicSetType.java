/*
 * Holds a SOAP topic-set element as an open collection with no typed fields: the parsing
 * constructor keeps every child property, in document order, as a raw PropertyInfo in any. For
 * writing, the superclass's properties come first in the index space and the stored children
 * follow, each reproduced with its original name, namespace and type.
 */
package com.dortedex.lib.vapix3.event.autogen;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SoapTopicSetType
    extends SoapExtensibleDocumented
    implements KvmSerializable
{

    public SoapTopicSetType() {
        super();
    }

    /**
     * A null input returns right after the superclass constructor, leaving any empty.
     */
    public SoapTopicSetType(Object paramObj, SoapExtendedSoapSerializationEnvelope envelope) {
        super(paramObj, envelope);
        if (paramObj == null) {
            return;
        }
        AttributeContainer obj = ((AttributeContainer) paramObj);
        if (obj instanceof SoapObject) {
            SoapObject soapObj = ((SoapObject)obj);
            int innerCount = soapObj.getPropertyCount();
            for (int j1 = 0; j1 < innerCount; j1 ++) {
                PropertyInfo info = soapObj.getPropertyInfo(j1);
                info.getValue();
                any.add(info);
            }
        }
    }

    @Override
    public Object getProperty(int propertyIndex) {
        int pcount = super.getPropertyCount();
        // Example: with 2 superclass properties and 3 stored children, indices 2 to 4 return the
        // values of children 0 to 2, and other indices go to the superclass.
        if ((propertyIndex >= (pcount+0)) && (propertyIndex < (pcount+0+any.size()))) {
            return any.get((propertyIndex-(pcount+0))).getValue();
        } else {
            return super.getProperty(propertyIndex);
        }
    }

    @Override
    public int getPropertyCount() {
        return super.getPropertyCount()+0+any.size();
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        int pcount = super.getPropertyCount();
        if ((propertyIndex >= (pcount+0)) && (propertyIndex < (pcount + 0 + any.size()))) {
            PropertyInfo input = any.get((propertyIndex-(pcount+0)));
            info.type = input.type;
            info.name = input.name;
            info.namespace = input.namespace;
        }
        super.getPropertyInfo(propertyIndex, arg1, info);
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }

    public ArrayList<PropertyInfo> any = new ArrayList<PropertyInfo>();

}
