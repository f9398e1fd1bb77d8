/*
 * Holds a list of SoapActionTemplateParameter items. The decoding constructor converts each
 * AttributeContainer child of a SOAP element through the envelope. The KvmSerializable methods let
 * ksoap2 write the list back with one "Parameter" element per item, the count being size().
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapActionTemplateParameters extends Vector<SoapActionTemplateParameter> implements KvmSerializable {
    public SoapActionTemplateParameters(){}
    
    ////////////////
    // Constructor 
    ////////////////
    public SoapActionTemplateParameters(Object paramObj, SoapExtendedSoapSerializationEnvelope soapEnvelope)
    {
        if (paramObj == null)
            return;
        // Casting to SoapObject assumes a structured element; the constructor returns early only
        // for null input, which leaves the list empty.
        SoapObject inObj=(SoapObject)paramObj;
        if (inObj != null) {
            int size = inObj.getPropertyCount();
            for (int i0=0; i0< size; i0++) {
                
                Object obj = inObj.getProperty(i0);
                // Text and null children are skipped, so the list may hold fewer items than the
                // element has children.
                if ((obj!=null) && (obj instanceof AttributeContainer)) {
                    AttributeContainer j1= (AttributeContainer)inObj.getProperty(i0);
                    SoapActionTemplateParameter j = (SoapActionTemplateParameter)soapEnvelope.get(j1,SoapActionTemplateParameter.class);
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
        // A null item is written as an explicit nil element; indices at or past size() make
        // Vector.get throw.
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
   
            info.type = SoapActionTemplateParameter.class;
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
    }
    public void setProperty(int index, Object arg1)
    {
    }
    
}
