/*
 * Holds an ordered list of SoapSiteInfo entries that ksoap2 can read from and write to a SOAP
 * array. The parsing constructor builds the entries from a response node by letting the envelope
 * convert each child, and the KvmSerializable methods report one shared name, type and namespace
 * for each entry when written.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapArrayOfSiteInfo extends Vector<SoapSiteInfo> implements KvmSerializable {
    public SoapArrayOfSiteInfo(Object inObj, SoapExtendedSoapSerializationEnvelope __envelope) {
        super();
        if (inObj == null) {
            return;
        }
        // A null input leaves the list empty; other input must be a SoapObject. Null children and
        // those that are not AttributeContainer are skipped, and the rest keep document order.
        SoapObject soapObject = (SoapObject) inObj;
        int size = soapObject.getPropertyCount();
        for (int i0 = 0; i0 < size; i0++) {
            Object obj = soapObject.getProperty(i0);
            if (obj != null && obj instanceof AttributeContainer) {
                AttributeContainer j = (AttributeContainer) soapObject.getProperty(i0);
                SoapSiteInfo o = (SoapSiteInfo) __envelope.get(j, SoapSiteInfo.class);

                add(o);
            }
        }
    }

    public SoapArrayOfSiteInfo() {
        super();
    }

    public Object getProperty(int arg0) {
        // A null entry is written as a nil element rather than omitted.
        return get(arg0) != null ? get(arg0) : SoapPrimitive.NullNilElement;
    }

    public int getPropertyCount() {
        return size();
    }

    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        // The index is ignored: all entries share this name, type and namespace.
        info.name = "SiteInfo";
        info.type = SoapSiteInfo.class;
        info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
    }

    public void setProperty(int index, Object arg1) {
    }

}
