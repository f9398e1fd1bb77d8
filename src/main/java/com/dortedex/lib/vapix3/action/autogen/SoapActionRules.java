/*
 * Holds the ActionRule items of a list element. It decodes each child through the envelope into a
 * SoapActionRule and exposes the list to ksoap2 as a KvmSerializable. Its property count is the
 * list size, and every slot is named "ActionRule".
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapActionRules extends Vector<SoapActionRule> implements KvmSerializable {
    public SoapActionRules(){}
    
    ////////////////
    // Constructor
    ////////////////
    public SoapActionRules(Object paramObj, SoapExtendedSoapSerializationEnvelope soapEnvelope)
    {
        if (paramObj == null)
            return;
        SoapObject inObj=(SoapObject)paramObj;
        if (inObj != null) {
          int size = inObj.getPropertyCount();
            for (int i0=0; i0< size; i0++) {
              
                Object obj = inObj.getProperty(i0);
                // Only AttributeContainer children become rules; text children and nulls are
                // dropped, so list indices need not match the input's.
                if ((obj!=null) && (obj instanceof AttributeContainer)) {
                  AttributeContainer j1= (AttributeContainer)inObj.getProperty(i0);
                        SoapActionRule j = (SoapActionRule)soapEnvelope.get(j1,SoapActionRule.class);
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
        // Vector.get throws ArrayIndexOutOfBoundsException past size(); a null entry goes out as
        // an explicit nil element.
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
            // The same name and type serve every index, since all items are rules.
            info.name = "ActionRule";
            info.type = SoapActionRule.class;
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
    }
    public void setProperty(int index, Object arg1)
    {
    }
    
}
