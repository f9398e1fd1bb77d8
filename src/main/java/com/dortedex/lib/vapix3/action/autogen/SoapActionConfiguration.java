/*
 * Maps an action configuration between its SOAP form and its fields through the ksoap2
 * KvmSerializable contract. The reading constructor walks the children of a parsed SoapObject by
 * element name and fills the matching field, either from a SoapPrimitive's text or from a value
 * that already has the field's type. For writing, ksoap2 asks getPropertyCount for four
 * properties, then for each index asks getPropertyInfo for the element's name, type and namespace
 * and getProperty for its value; a null field becomes NullSkip, so its element is not written.
 * setProperty ignores its arguments, so values reach the fields only through the reading
 * constructor.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * An action configuration stored on the device. Property indices 0 to 3 are ConfigurationID, Name,
 * TemplateToken and Parameters in that order.
 */
public class SoapActionConfiguration extends AttributeContainer implements KvmSerializable {
    public BigInteger ConfigurationID;
    public String Name;
    public String TemplateToken;
    public SoapActionParameters Parameters;

    ////////////////
    // Constructor
    ////////////////
    public SoapActionConfiguration()
    {
        // Parameters starts as an empty list, so it is not null when the reply leaves it out.
        Parameters = new SoapActionParameters();
    }

    public SoapActionConfiguration(Object paramObj, SoapExtendedSoapSerializationEnvelope soapEnvelope)
    {
        this();
        // A null source, such as a missing element, leaves ConfigurationID, Name and TemplateToken
        // null and Parameters an empty list.
        if (paramObj == null)
            return;
        // The cast throws ClassCastException for a value that is not an AttributeContainer.
        AttributeContainer inObj = (AttributeContainer)paramObj;
        // Only a SoapObject has named children; any other container leaves the defaults.
        if (inObj instanceof SoapObject) {
            SoapObject soapObject = (SoapObject)inObj;
            int j0 = soapObject.getPropertyCount();
            for (int i0 = 0; i0 < j0; i0++) {
                PropertyInfo info = soapObject.getPropertyInfo(i0);
                // Children are matched by element name, and the order does not matter. A repeated
                // name overwrites the earlier value, and names not listed below are skipped.
                Object j1 = info.getValue();
                if (info.name.equals("ConfigurationID")) {
                    // The text must be a decimal integer, or the BigInteger constructor throws.
                    if ((j1 != null) && (j1.getClass().equals(SoapPrimitive.class))) {
                        SoapPrimitive j = (SoapPrimitive)j1;
                        if (j.toString() != null) {
                            this.ConfigurationID = new BigInteger(j.toString());
                        }
                    }
                    else if ((j1 != null) && (j1 instanceof BigInteger)) {
                        this.ConfigurationID = (BigInteger)j1;
                    }
                }
                else if (info.name.equals("Name")) {
                    // A value that is neither a SoapPrimitive nor a String, such as a nested
                    // object, leaves the field unchanged; the other two scalar fields follow the
                    // same rule.
                    if ((j1 != null) && (j1.getClass().equals(SoapPrimitive.class))) {
                        SoapPrimitive j = (SoapPrimitive)j1;
                        if (j.toString() != null) {
                            this.Name = j.toString();
                        }
                    }
                    else if ((j1 != null) && (j1 instanceof String)) {
                        this.Name = (String)j1;
                    }
                }
                else if (info.name.equals("TemplateToken")) {
                    if ((j1 != null) && (j1.getClass().equals(SoapPrimitive.class))) {
                        SoapPrimitive j = (SoapPrimitive)j1;
                        if (j.toString() != null) {
                            this.TemplateToken = j.toString();
                        }
                    }
                    else if ((j1 != null) && (j1 instanceof String)) {
                        this.TemplateToken = (String)j1;
                    }
                }
                else if (info.name.equals("Parameters")) {
                    // An element without children arrives as an empty SoapObject and gives an
                    // empty list.
                    this.Parameters = new SoapActionParameters(j1, soapEnvelope);
                }
            }
        }
    }

    ////////////////
    // To SoapObject
    ////////////////
    public Object getProperty(int propertyIndex)
    {
        if (propertyIndex == 0) {
            // ConfigurationID is written as its decimal text, to match the STRING_CLASS type set
            // in getPropertyInfo; for example BigInteger 42 is sent as "42".
            return this.ConfigurationID != null ? this.ConfigurationID.toString() : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 1) {
            return this.Name == null ? (Object) SoapPrimitive.NullSkip : this.Name;
        }
        if (propertyIndex == 2) {
            return this.TemplateToken == null ? (Object) SoapPrimitive.NullSkip : this.TemplateToken;
        }
        if (propertyIndex == 3) {
            return this.Parameters == null ? (Object) SoapPrimitive.NullSkip : this.Parameters;
        }
        // An index outside 0 to 3 gives null; only indices below getPropertyCount are expected.
        return null;
    }

    public int getPropertyCount()
    {
        return 4;
    }

    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
    {
        if (propertyIndex == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ConfigurationID";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if (propertyIndex == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Name";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if (propertyIndex == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "TemplateToken";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if (propertyIndex == 3) {
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "Parameters";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
    }

    public void setProperty(int index, Object arg1)
    {
    }
}
