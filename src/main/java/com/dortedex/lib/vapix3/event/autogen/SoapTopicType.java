/*
 * Maps a SOAP topic element, which can nest further topics, between a ksoap2 SoapObject and typed
 * fields. The parsing constructor converts a "MessagePattern" child into a SoapQueryExpressionType
 * and each "Topic" child into another SoapTopicType. It keeps all other children as raw
 * PropertyInfo in any, then reads the name, messageTypes and final attributes. For writing,
 * getPropertyCount, getProperty and getPropertyInfo share one index layout: superclass properties,
 * one fixed MessagePattern slot, the Topic entries, then the any entries. getAttributeCount and
 * getAttributeInfo expose the three attributes by fixed index.
 */
package com.dortedex.lib.vapix3.event.autogen;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapTopicType
    extends SoapExtensibleDocumented
    implements KvmSerializable
{

    public SoapTopicType() {
        super();
    }

    public SoapTopicType(Object paramObj, SoapExtendedSoapSerializationEnvelope envelope) {
        super(paramObj, envelope);
        if (paramObj == null) {
            return;
        }
        AttributeContainer obj = ((AttributeContainer) paramObj);
        if (obj instanceof SoapObject) {
            SoapObject soapObj = ((SoapObject)obj);
            int innerCount = soapObj.getPropertyCount();
            // If the element has several MessagePattern children, each assignment replaces the
            // previous one and only the last is kept, while Topic children all accumulate in
            // order.
            for (int j1 = 0; j1 < innerCount; j1 ++) {
                PropertyInfo info = soapObj.getPropertyInfo(j1);
                Object j1Propertyptr0 = info.getValue();
                if (info.name.equals("MessagePattern")) {
                    SoapQueryExpressionType j1CastedPtr = (SoapQueryExpressionType)envelope.get(j1Propertyptr0, SoapQueryExpressionType.class);
                    MessagePattern = j1CastedPtr;
                } else if (info.name.equals("Topic")) {
                    if (Topic == null) Topic = new ArrayList<SoapTopicType>();
                    // Each nested topic becomes its own SoapTopicType, so the Topic field forms a
                    // tree of topics.
                    SoapTopicType j1CastedPtr = (SoapTopicType)envelope.get(j1Propertyptr0, SoapTopicType.class);
                    Topic.add(j1CastedPtr);
                } else {
                    any.add(info);
                }
            }
        }
        if (obj.hasAttribute("name")) {
            Object j0Attributefptr0 = obj.getAttribute("name");
            if (j0Attributefptr0 != null) {
                name = j0Attributefptr0 .toString();
            }
        }
        if (obj.hasAttribute("messageTypes")) {
            Object j0Attributefptr1 = obj.getAttribute("messageTypes");
            if (j0Attributefptr1 != null) {
                messageTypes = j0Attributefptr1 .toString();
            }
        }
        if (obj.hasAttribute("final")) {
            Object j0Attributefptr2 = obj.getAttribute("final");
            if (j0Attributefptr2 != null) {
                // Only the text "true" in any letter case yields true; any other value yields
                // false.
                this._final = new Boolean(j0Attributefptr2 .toString());
            }
        }
    }

    @Override
    public Object getProperty(int propertyIndex) {
        int pcount = super.getPropertyCount();
        // The MessagePattern slot always exists; when the field is null it returns
        // SoapPrimitive.NullSkip rather than null, the ksoap2 marker for a value to skip.
        if (propertyIndex == (pcount + 0)) {
            return this.MessagePattern==null?SoapPrimitive.NullSkip:this.MessagePattern;
        }
        // Example: with 2 superclass properties, 2 topics and 1 extra child, index 2 is
        // MessagePattern, 3 and 4 are topics 0 and 1, and 5 is the extra child, for a count of 6.
        if ((propertyIndex >= (pcount+1)) && (propertyIndex < (pcount+1+Topic.size()))) {
            return Topic.get((propertyIndex-(pcount+1)));
        }
        if ((propertyIndex >= (pcount+1+Topic.size())) && (propertyIndex < (pcount+1+Topic.size()+any.size()))) {
            return any.get((propertyIndex-(pcount+1+Topic.size()))).getValue();
        } else {
            return super.getProperty(propertyIndex);
        }
    }

    @Override
    public int getPropertyCount() {
        // The constant 1 counts the MessagePattern slot even when the field is null, which keeps
        // this count aligned with the offsets used in getProperty and getPropertyInfo.
        return super.getPropertyCount()+1+Topic.size()+any.size();
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        int pcount = super.getPropertyCount();
        if (propertyIndex == (pcount + 0)) {
            info.type = SoapQueryExpressionType.class;
            info.name = "MessagePattern";
            info.namespace= "http://docs.oasis-open.org/wsn/t-1";
        }
        if ((propertyIndex >= (pcount + 1)) && (propertyIndex < (pcount + 1+Topic.size()))) {
            info.type = SoapTopicType.class;
            info.name = "Topic";
            info.namespace= "http://docs.oasis-open.org/wsn/t-1";
        }
        if ((propertyIndex >= (pcount+1+Topic.size())) && (propertyIndex < (pcount + 1 + Topic.size() + any.size()))) {
            PropertyInfo input = any.get((propertyIndex-(pcount+1+Topic.size())));
            info.type = input.type;
            info.name = input.name;
            info.namespace = input.namespace;
        }
        // The superclass call follows for every index, after any local fields have been set.
        super.getPropertyInfo(propertyIndex, arg1, info);
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }

    public String name;
    public SoapQueryExpressionType MessagePattern;
    public ArrayList<SoapTopicType> Topic = new ArrayList<SoapTopicType>();
    public ArrayList<PropertyInfo> any = new ArrayList<PropertyInfo>();
    /**
     * Defaults to false, so a missing final attribute is written back as false.
     */
    public Boolean _final = false;
    public String messageTypes;

    @Override
    public int getAttributeCount() {
        return 3;
    }

    /**
     * Index 0 is name, 1 messageTypes and 2 final; the attributes carry an empty namespace, and a
     * null field leaves the value of info unset.
     */
    @Override
    public void getAttributeInfo(int index, AttributeInfo info) {
        if (index == 0) {
            info.name = "name";
            info.namespace = "";
            if (name != null) {
                info.setValue(name);
            }
        }
        if (index == 1) {
            info.name = "messageTypes";
            info.namespace = "";
            if (messageTypes != null) {
                info.setValue(messageTypes);
            }
        }
        if (index == 2) {
            info.name = "final";
            info.namespace = "";
            if (_final != null) {
                info.setValue(_final);
            }
        }
    }

    @Override
    public void getAttribute(int arg0, AttributeInfo arg1) {
    }

    @Override
    public void setAttribute(AttributeInfo arg0) {
    }

}
