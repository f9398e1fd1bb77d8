/*
 * Keeps an open-ended set of child elements whose names and types are not fixed in advance. The
 * constructor copies the PropertyInfo of each child of a parsed SoapObject into the any list.
 * getPropertyCount, getProperty and getPropertyInfo then replay those entries by position, in
 * their original order.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SoapReferenceParametersType extends AttributeContainer implements KvmSerializable {

    /**
     * Each entry holds one child's name, namespace, type and value, in document order; the list is
     * empty until the constructor fills it.
     */
    public ArrayList<PropertyInfo>any = new ArrayList<>();
    public SoapReferenceParametersType(){}

    public SoapReferenceParametersType(Object obj, SoapExtendedSoapSerializationEnvelope __envelope){
        if (obj == null)
            return;
        AttributeContainer inObj=(AttributeContainer)obj;
        // An AttributeContainer that is not a SoapObject has no children to copy, so any stays
        // empty.
        if (inObj instanceof SoapObject){
            SoapObject inSoapAny= (SoapObject)inObj;

            for(int i=0;i < inSoapAny.getPropertyCount();i++){
                PropertyInfo anyRes = inSoapAny.getPropertyInfo(i);
                Object value = anyRes.getValue();
                this.any.add(anyRes);
            }

        }
    }

@Override
    public Object getProperty(int __index) {
        // Out-of-range indexes return null instead of throwing; with two entries, both 2 and -1
        // give null.
        if (__index >= 0 && (0+__index)< (0+any.size()))  { 
            return any.get(0+__index).getValue();
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
         return 0+any.size();
    }

    @Override
    public void getPropertyInfo(int __index, Hashtable __table, PropertyInfo __info) {
        // Copies type, name and namespace but not the value, which getProperty supplies. An index
        // out of range leaves __info unchanged.
        if (__index >= 0 && (0+__index)< (0+any.size()))  {
            PropertyInfo f = any.get(0+__index);
            __info.type = f.type;
            __info.name = f.name;
            __info.namespace = f.namespace;
        }
    }
    
    @Override
    public void setProperty(int arg0, Object arg1) {
    }

}
