package com.dortedex.lib.vapix3.event.autogen;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;

/**
 * A root topic of a topic namespace: a topic node with an optional parent attribute naming the
 * topic it extends.
 */
public class SoapTopicNamespaceType_Topic extends SoapTopicType {
    public String parent;

    public SoapTopicNamespaceType_Topic() {
        super();
    }

    public SoapTopicNamespaceType_Topic(Object paramObj, SoapExtendedSoapSerializationEnvelope envelope) {
        super(paramObj, envelope);
        if (paramObj == null) {
            return;
        }
        AttributeContainer obj = ((AttributeContainer) paramObj);
        if (obj.hasAttribute("parent")) {
            Object j0Attributefptr0 = obj.getAttribute("parent");
            if (j0Attributefptr0 != null) {
                parent = j0Attributefptr0.toString();
            }
        }
    }

    @Override
    public int getAttributeCount() {
        // The three attributes of the topic type come first; index 3 is parent.
        return super.getAttributeCount() + 1;
    }

    @Override
    public void getAttributeInfo(int index, AttributeInfo info) {
        if (index == super.getAttributeCount()) {
            info.name = "parent";
            info.namespace = "";
            if (parent != null) {
                info.setValue(parent);
            }
        } else {
            super.getAttributeInfo(index, info);
        }
    }
}
