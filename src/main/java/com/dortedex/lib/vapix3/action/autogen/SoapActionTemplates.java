/*
 * Collects the ActionTemplate children of a list element into SoapActionTemplate objects and lets
 * ksoap2 serialize them back, one "ActionTemplate" element per list entry in list order.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapActionTemplates extends Vector<SoapActionTemplate> implements KvmSerializable {
    public SoapActionTemplates(){}
    
    ////////////////
    // Constructor 
    ////////////////
    public SoapActionTemplates(Object paramObj, SoapExtendedSoapSerializationEnvelope soapEnvelope)
    {
        // Null input leaves an empty list, the same state as the no-argument constructor.
        if (paramObj == null)
            return;
        SoapObject inObj=(SoapObject)paramObj;
        if (inObj != null) {
            int size = inObj.getPropertyCount();
            for (int i0=0; i0< size; i0++) {
                
                Object obj = inObj.getProperty(i0);
                // Only AttributeContainer children are converted; each goes through the envelope's
                // get, whose result is cast to SoapActionTemplate and appended in document order.
                if ((obj!=null) && (obj instanceof AttributeContainer)) {
                    AttributeContainer j1= (AttributeContainer)inObj.getProperty(i0);
                    SoapActionTemplate j = (SoapActionTemplate)soapEnvelope.get(j1,SoapActionTemplate.class);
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
        // A null entry becomes an explicit nil element rather than being omitted.
        Object result= get(arg0) != null
            ? (Object) get(arg0)
            : (Object) SoapPrimitive.NullNilElement;
        
        return result;
    }
    public int getPropertyCount()
    {
        return (int) size();
    }
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
    {
            // Every index shares this name and type, so getPropertyCount alone decides how many
            // elements are written.
            info.name = "ActionTemplate";
            info.type = SoapActionTemplate.class;
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
    }
    public void setProperty(int index, Object arg1)
    {
    }

}
