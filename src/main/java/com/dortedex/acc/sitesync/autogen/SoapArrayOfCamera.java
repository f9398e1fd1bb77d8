/*
 * Holds an ordered list of SoapCamera elements that ksoap2 can read from and write to a SOAP
 * array. The parsing constructor turns a response node into elements through the envelope, and the
 * KvmSerializable methods expose every element under one name, type and namespace when a request
 * is written.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapArrayOfCamera extends Vector<SoapCamera> implements KvmSerializable {
    public SoapArrayOfCamera(Object inObj, SoapExtendedSoapSerializationEnvelope __envelope) {
        super();
        if (inObj == null) {
            return;
        }
        // A null input leaves the list empty; any other input must be a SoapObject. Children that
        // are null or not AttributeContainer are skipped, and the rest are converted by the
        // envelope in document order.
        SoapObject soapObject = (SoapObject) inObj;
        int size = soapObject.getPropertyCount();
        for (int i0 = 0; i0 < size; i0++) {
            Object obj = soapObject.getProperty(i0);
            if (obj != null && obj instanceof AttributeContainer) {
                AttributeContainer j = (AttributeContainer) soapObject.getProperty(i0);
                SoapCamera o = (SoapCamera) __envelope.get(j, SoapCamera.class);

                add(o);
            }
        }
    }


    public SoapArrayOfCamera() {
        super();
    }

    public Object getProperty(int arg0) {
        // A null element is written as a nil element instead of being dropped.
        return get(arg0) != null ? get(arg0) : SoapPrimitive.NullNilElement;
    }

    public int getPropertyCount() {
        return size();
    }

    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        // The index is ignored, so every element gets the same name, type and namespace.
        info.name = "Camera";
        info.type = SoapCamera.class;
        info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
    }

    public void setProperty(int index, Object arg1) {
    }
}
