/*
 * Maps one template Parameter element to and from two string fields held as XML attributes. The
 * envelope constructor fills Name and Type from the attributes it finds, and getAttributeCount
 * with getAttributeInfo hand them back for writing at indices 0 and 1, both in the empty
 * namespace. The property methods report no properties, so no child elements are read or written.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * One parameter an action template takes, carried in the attributes of a Parameter element:
 * {@code <Parameter Name="pre_duration" Type="int"/>}. It has no child elements.
 */
public class SoapActionTemplateParameter extends AttributeContainer implements KvmSerializable {
    public String Name;
    public String Type;

    public SoapActionTemplateParameter() {
    }

    public SoapActionTemplateParameter(Object paramObj, SoapExtendedSoapSerializationEnvelope soapEnvelope) {
        if (paramObj == null)
            return;
        // A paramObj that is not an AttributeContainer fails here with a ClassCastException.
        AttributeContainer inObj = (AttributeContainer) paramObj;
        // An attribute that is absent or null leaves its field null, so {@code <Parameter
        // Type="int"/>} gives Type "int" and Name null.
        if (inObj.hasAttribute("Name")) {
            Object j = inObj.getAttribute("Name");
            if (j != null) {
                this.Name = j.toString();
            }
        }
        if (inObj.hasAttribute("Type")) {
            Object j = inObj.getAttribute("Type");
            if (j != null) {
                this.Type = j.toString();
            }
        }
    }

    public Object getProperty(int propertyIndex) {
        return null;
    }

    /**
     * Zero properties, so the serializer never asks getProperty or getPropertyInfo for an index.
     */
    public int getPropertyCount() {
        return 0;
    }

    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
    }

    public void setProperty(int index, Object arg1) {
    }

    @Override
    public int getAttributeCount() {
        // Index 0 is Name and 1 is Type. A null field leaves its value unset, so it is not written.
        return 2;
    }

    @Override
    public void getAttributeInfo(int index, AttributeInfo info) {
        // Each index is checked separately; an index other than 0 or 1 leaves info untouched.
        if (index == 0) {
            info.name = "Name";
            info.namespace = "";
            if (Name != null) {
                info.setValue(Name);
            }
        }
        if (index == 1) {
            info.name = "Type";
            info.namespace = "";
            if (Type != null) {
                info.setValue(Type);
            }
        }
    }

    @Override
    public void getAttribute(int index, AttributeInfo info) {
    }

    @Override
    public void setAttribute(AttributeInfo info) {
    }
}
