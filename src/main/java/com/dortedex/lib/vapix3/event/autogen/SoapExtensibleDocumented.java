package com.dortedex.lib.vapix3.event.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Base of the WS-Topics types. It reads and writes no properties or attributes of its own:
 * subclasses number their properties from getPropertyCount() of this class and override the
 * attribute methods to write their attributes.
 */
public class SoapExtensibleDocumented extends AttributeContainer implements KvmSerializable {

    public SoapExtensibleDocumented() {
    }

    public SoapExtensibleDocumented(Object paramObj, SoapExtendedSoapSerializationEnvelope envelope) {
    }

    @Override
    public Object getProperty(int propertyIndex) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 0;
    }

    /**
     * Leaves info unchanged, so subclasses can fill it before calling this.
     */
    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }

    @Override
    public int getAttributeCount() {
        return 0;
    }

    @Override
    public void getAttributeInfo(int index, AttributeInfo info) {
    }

    @Override
    public void getAttribute(int index, AttributeInfo info) {
    }

    @Override
    public void setAttribute(AttributeInfo info) {
    }
}
