/*
 * Holds a list of SoapActionParameter items decoded from a SOAP element and exposes it to the
 * ksoap2 serializer through KvmSerializable. The decoding constructor turns each child element
 * into an item through the envelope. On output the serializer reads getPropertyCount, then
 * getPropertyInfo and getProperty for each index, so every item is written as one "Parameter"
 * element.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapActionParameters extends Vector<SoapActionParameter> implements KvmSerializable {
    public SoapActionParameters(){}
    
    ////////////////
    // Constructor 
    ////////////////
    public SoapActionParameters(Object paramObj, SoapExtendedSoapSerializationEnvelope soapEnvelope)
    {
        if (paramObj == null)
            return;
        SoapObject inObj=(SoapObject)paramObj;
        if (inObj != null) {
          int size = inObj.getPropertyCount();
            for (int i0=0; i0< size; i0++) {
              
                // Children that are not AttributeContainers, such as plain text values or nulls,
                // are skipped, so the list can hold fewer items than the element has children.
                Object obj = inObj.getProperty(i0);
                if ((obj!=null) && (obj instanceof AttributeContainer)) {
                  AttributeContainer j1= (AttributeContainer)inObj.getProperty(i0);
                        SoapActionParameter j = (SoapActionParameter)soapEnvelope.get(j1,SoapActionParameter.class);
                        this.add(j);
                }
            }
        }
  
    }
    ////////////////
    // To SoapObject
    ////////////////
    public Object getProperty(int arg0)
    {
        // A null entry is sent as SoapPrimitive.NullNilElement, an explicit nil element, instead
        // of being skipped.
        Object result= get(arg0) != null
            ? (Object) get(arg0)
            : (Object) SoapPrimitive.NullNilElement;

        return (Object) result;
    }
    public int getPropertyCount()
    {
        return (int) size();
    }
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
    {
          info.name = "Parameter";
          info.type = SoapActionParameter.class;
          info.namespace = "http://www.dortedex.com/vapix/ws/action1";
    }
    public void setProperty(int index, Object arg1)
    {
    }

}
