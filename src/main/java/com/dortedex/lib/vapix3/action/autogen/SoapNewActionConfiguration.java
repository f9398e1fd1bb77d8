/*
 * Holds a new action configuration and exposes it to ksoap2 serialization as three child elements
 * in the action1 namespace. getPropertyCount fixes the count at 3, getProperty supplies each value
 * and getPropertyInfo the matching name, type and namespace for the same index, so the three must
 * change together when a field is added. There is no constructor that reads a reply.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * The NewActionConfiguration of an AddActionConfiguration request. Property indices 0 to 2 are
 * Name, TemplateToken and Parameters, the order they are written in.
 */
public class SoapNewActionConfiguration extends AttributeContainer implements KvmSerializable {
    public String Name;
    public String TemplateToken;
    /**
     * Starts empty, so callers can add parameters right away.
     */
    public SoapActionParameters Parameters = new SoapActionParameters();

    public SoapNewActionConfiguration() {
    }

    public Object getProperty(int propertyIndex) {
        // A null field is left out of the request.
        if (propertyIndex == 0) {
            return Name != null ? Name : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 1) {
            return TemplateToken != null ? TemplateToken : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 2) {
            return Parameters != null ? Parameters : SoapPrimitive.NullSkip;
        }
        // Indices outside 0 to 2 give null.
        return null;
    }

    public int getPropertyCount() {
        return 3;
    }

    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        // Indices outside 0 to 2 leave info untouched.
        if (propertyIndex == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Name";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if (propertyIndex == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "TemplateToken";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if (propertyIndex == 2) {
            // Parameters is declared as a vector type, unlike the two string fields at indices 0
            // and 1.
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "Parameters";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
    }

    public void setProperty(int index, Object value) {
    }
}
