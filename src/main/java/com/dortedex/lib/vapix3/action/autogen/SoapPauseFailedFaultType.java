/*
 * Carries a fault that defines no properties of its own. The constructor hands the parsed element
 * to SoapBaseFaultType. All three property accessors defer to that base class, so indexes and
 * counts match the parent one for one.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class SoapPauseFailedFaultType extends SoapBaseFaultType implements KvmSerializable {
    public SoapPauseFailedFaultType(){}

    public SoapPauseFailedFaultType(Object obj, SoapExtendedSoapSerializationEnvelope __envelope){
        super(obj, __envelope);
        if (obj == null)
            return;
        // A non-null input that is not an AttributeContainer throws ClassCastException at this
        // cast.
        AttributeContainer inObj=(AttributeContainer)obj;
    }
    @Override
    public Object getProperty(int __index) {
        super.getPropertyCount();
        return super.getProperty(__index);
    }

    @Override
    public int getPropertyCount() {
         return super.getPropertyCount() + 0;
    }

    @Override
    public void getPropertyInfo(int __index, Hashtable __table, PropertyInfo __info) {
        super.getPropertyCount();
        super.getPropertyInfo(__index, __table, __info);
    }

    /**
     * Nothing is stored: the value is discarded rather than passed to the base class.
     */
    @Override
    public void setProperty(int arg0, Object arg1) {
    }

}
