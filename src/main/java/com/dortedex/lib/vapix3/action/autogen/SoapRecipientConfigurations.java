/*
 * Holds a repeated list of recipient configuration elements as a Vector that ksoap2 can read and
 * write. The constructor walks the children of a parsed SoapObject and converts each complex child
 * through the envelope. The KvmSerializable methods then expose the list by position, describing
 * every entry with the same element name, type and namespace.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapRecipientConfigurations extends Vector<SoapRecipientConfiguration> implements KvmSerializable {
    public SoapRecipientConfigurations(){}

    public SoapRecipientConfigurations(Object inObj, SoapExtendedSoapSerializationEnvelope __envelope){
        // A null input leaves an empty list, so getPropertyCount returns 0.
        if (inObj == null)
            return;
        SoapObject inSoap=(SoapObject) inObj;

            for(int i=0;i < inSoap.getPropertyCount();i++){
                Object j =inSoap.getProperty(i);
                // Children that are null or not AttributeContainer, such as plain text values, are
                // skipped, so the list can be shorter than the child count; three children with
                // one primitive give a size of 2.
                if( j != null && j instanceof AttributeContainer){
                AttributeContainer j1 =(AttributeContainer)inSoap.getProperty(i);
                SoapRecipientConfiguration j11 = (SoapRecipientConfiguration) __envelope.get(j1,SoapRecipientConfiguration.class);
                add(j11);
                }
            }

    }
    @Override
    public Object getProperty(int __index){
        // Vector.get throws for an index outside 0..size-1. A null entry is reported as a nil
        // element, so a list [a, null] yields a, then NullNilElement.
        if (get(__index) != null)
            return get(__index);
        return SoapPrimitive.NullNilElement;
    }

    @Override
    public void setProperty(int index, Object arg1){
    }

    @Override
    public int getPropertyCount(){
        return this.size();
    }

    /**
     * The index is not consulted: every position gets the same name, type and namespace, since all
     * entries are of one element kind.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info){
        info.name = "RecipientConfiguration";
        info.type = SoapRecipientConfiguration.class;
        info.namespace = "http://www.dortedex.com/vapix/ws/action1";
    }

}
