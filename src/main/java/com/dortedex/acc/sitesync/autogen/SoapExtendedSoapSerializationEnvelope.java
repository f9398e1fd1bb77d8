package com.dortedex.acc.sitesync.autogen;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * The envelope of the site service. Besides writing requests and reading replies, it turns a read
 * reply element into an instance of a generated type, and a fault detail into a SoapObject.
 */
public class SoapExtendedSoapSerializationEnvelope extends SoapSerializationEnvelope {

    public SoapExtendedSoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * Creates an instance of cl from a read element through its (Object,
     * SoapExtendedSoapSerializationEnvelope) constructor. A null source gives null, and a source
     * that already is a cl is returned as it is. A type without that constructor, or a constructor
     * that fails, throws a RuntimeException.
     */
    public Object get(Object soap, Class cl) {
        if (soap == null) {
            return null;
        }
        if (cl.isInstance(soap)) {
            return soap;
        }
        try {
            Constructor constructor = cl.getConstructor(Object.class, SoapExtendedSoapSerializationEnvelope.class);
            return constructor.newInstance(soap, this);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Failed to read a " + cl.getSimpleName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot read a " + cl.getSimpleName(), e);
        }
    }

    /**
     * Returns the fault detail element as a SoapObject when it is the named element of the given
     * namespace, otherwise null.
     */
    public SoapObject GetExceptionDetail(Element detailsNode, String namespace, String name) {
        if (detailsNode == null || !name.equals(detailsNode.getName())
                || !namespace.equals(detailsNode.getNamespace())) {
            return null;
        }
        return toSoapObject(detailsNode);
    }

    /**
     * Child elements with child elements of their own become SoapObjects, the others SoapPrimitives
     * holding their text.
     */
    private SoapObject toSoapObject(Element element) {
        SoapObject soapObject = new SoapObject(element.getNamespace(), element.getName());
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getType(i) != Node.ELEMENT) {
                continue;
            }
            Element child = element.getElement(i);
            PropertyInfo info = new PropertyInfo();
            info.name = child.getName();
            info.namespace = child.getNamespace();
            if (hasChildElements(child)) {
                info.setValue(toSoapObject(child));
            } else {
                info.setValue(new SoapPrimitive(child.getNamespace(), child.getName(), text(child)));
            }
            soapObject.addProperty(info);
        }
        return soapObject;
    }

    private static boolean hasChildElements(Element element) {
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getType(i) == Node.ELEMENT) {
                return true;
            }
        }
        return false;
    }

    private static String text(Element element) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getType(i) == Node.TEXT) {
                text.append(element.getText(i));
            }
        }
        return text.toString();
    }
}
