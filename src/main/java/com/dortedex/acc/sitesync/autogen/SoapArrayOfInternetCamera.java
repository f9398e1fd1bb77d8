/*
 * Holds an ordered list of SoapInternetCamera elements that ksoap2 can read from and write to a
 * SOAP array. The parsing constructor fills the list from a response node by having the envelope
 * convert each child, and the KvmSerializable methods describe every element the same way when the
 * list is written out.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapArrayOfInternetCamera extends Vector<SoapInternetCamera> implements KvmSerializable {
    public SoapArrayOfInternetCamera(Object inObj, SoapExtendedSoapSerializationEnvelope __envelope) {
        super();
        if (inObj == null) {
            return;
        }
        // A null input gives an empty list; anything else must be a SoapObject. Null children and
        // those that are not AttributeContainer are skipped, and the others are converted in
        // document order.
        SoapObject soapObject = (SoapObject) inObj;
        int size = soapObject.getPropertyCount();
        for (int i0 = 0; i0 < size; i0++) {
            Object obj = soapObject.getProperty(i0);
            if (obj != null && obj instanceof AttributeContainer) {
                AttributeContainer j = (AttributeContainer) soapObject.getProperty(i0);
                SoapInternetCamera o = (SoapInternetCamera) __envelope.get(j, SoapInternetCamera.class);

                add(o);
            }
        }
    }


    public SoapArrayOfInternetCamera() {
        super();
    }

    public Object getProperty(int arg0) {
        // A null element is sent as a nil element rather than left out.
        return get(arg0) != null ? get(arg0) : SoapPrimitive.NullNilElement;
    }

    public int getPropertyCount() {
        return size();
    }

    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        // Element name, type and namespace are the same for every index.
        info.name = "InternetCamera";
        info.type = SoapInternetCamera.class;
        info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
    }

    public void setProperty(int index, Object arg1) {
    }

}
