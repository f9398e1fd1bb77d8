/*
 * Maps a SOAP topic-namespace element between a ksoap2 SoapObject tree and typed Java fields. The
 * parsing constructor walks the element's child properties. It converts each "Topic" child through
 * the envelope into a SoapTopicNamespaceType_Topic and keeps every other child as a raw
 * PropertyInfo in any, then copies the name, targetNamespace and final attributes. For writing,
 * getPropertyCount, getProperty and getPropertyInfo share one flat index space: the superclass's
 * properties first, then the Topic entries, then the any entries. getAttributeCount and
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

public class SoapTopicNamespaceType
    extends SoapExtensibleDocumented
    implements KvmSerializable
{

    public SoapTopicNamespaceType() {
        super();
    }

    /**
     * The superclass constructor runs first on the same input; a null input then leaves every
     * field at its default, so Topic and any stay empty and _final stays false.
     */
    public SoapTopicNamespaceType(Object paramObj, SoapExtendedSoapSerializationEnvelope envelope) {
        super(paramObj, envelope);
        if (paramObj == null) {
            return;
        }
        AttributeContainer obj = ((AttributeContainer) paramObj);
        if (obj instanceof SoapObject) {
            SoapObject soapObj = ((SoapObject)obj);
            int innerCount = soapObj.getPropertyCount();
            // Children are split by name only, so an element that interleaves Topic and other
            // children is written back with all Topic entries before all any entries.
            for (int j1 = 0; j1 < innerCount; j1 ++) {
                PropertyInfo info = soapObj.getPropertyInfo(j1);
                Object j1Propertyptr0 = info.getValue();
                if (info.name.equals("Topic")) {
                    if (Topic == null) Topic = new ArrayList<SoapTopicNamespaceType_Topic>();
                    SoapTopicNamespaceType_Topic j1CastedPtr = (SoapTopicNamespaceType_Topic)envelope.get(j1Propertyptr0, SoapTopicNamespaceType_Topic.class);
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
        if (obj.hasAttribute("targetNamespace")) {
            Object j0Attributefptr1 = obj.getAttribute("targetNamespace");
            if (j0Attributefptr1 != null) {
                targetNamespace = j0Attributefptr1 .toString();
            }
        }
        if (obj.hasAttribute("final")) {
            Object j0Attributefptr2 = obj.getAttribute("final");
            if (j0Attributefptr2 != null) {
                // Boolean(String) yields true only for "true" in any letter case; "1", "false" or
                // any other text gives false.
                this._final = new Boolean(j0Attributefptr2 .toString());
            }
        }
    }

    @Override
    public Object getProperty(int propertyIndex) {
        int pcount = super.getPropertyCount();
        // Example: with 2 superclass properties, 3 topics and 1 extra child, indices 2 to 4 return
        // topics 0 to 2, index 5 returns the extra child's value, and every other index goes to
        // the superclass.
        if ((propertyIndex >= (pcount + 0)) && (propertyIndex < (pcount+0+Topic.size()))) {
            return Topic.get((propertyIndex-(pcount+0)));
        }
        if ((propertyIndex >= (pcount+0+Topic.size())) && (propertyIndex < (pcount+0+Topic.size()+any.size()))) {
            return any.get((propertyIndex-(pcount+0+Topic.size()))).getValue();
        } else {
            return super.getProperty(propertyIndex);
        }
    }

    @Override
    public int getPropertyCount() {
        return super.getPropertyCount()+0+Topic.size()+any.size();
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        int pcount = super.getPropertyCount();
        if ((propertyIndex >= (pcount + 0)) && (propertyIndex < (pcount + 0+Topic.size()))) {
            info.type = SoapTopicNamespaceType_Topic.class;
            info.name = "Topic";
            info.namespace= "http://docs.oasis-open.org/wsn/t-1";
        }
        if ((propertyIndex >= (pcount+0+Topic.size())) && (propertyIndex < (pcount + 0 + Topic.size() + any.size()))) {
            PropertyInfo input = any.get((propertyIndex-(pcount+0+Topic.size())));
            info.type = input.type;
            info.name = input.name;
            info.namespace = input.namespace;
        }
        // The local fields are filled first, and the superclass call follows for every index.
        super.getPropertyInfo(propertyIndex, arg1, info);
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }

    public String name;
    public String targetNamespace;
    public ArrayList<SoapTopicNamespaceType_Topic> Topic = new ArrayList<SoapTopicNamespaceType_Topic>();
    public ArrayList<PropertyInfo> any = new ArrayList<PropertyInfo>();
    /**
     * Defaults to false, so a missing final attribute reads as false; getAttributeInfo writes it
     * whenever it is non-null.
     */
    public Boolean _final = false;

    @Override
    public int getAttributeCount() {
        return 3;
    }

    /**
     * Index 0 is name, 1 targetNamespace and 2 final, matching the count of 3; all carry an empty
     * namespace, and a null field leaves the value of info unset.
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
            info.name = "targetNamespace";
            info.namespace = "";
            if (targetNamespace != null) {
                info.setValue(targetNamespace);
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
