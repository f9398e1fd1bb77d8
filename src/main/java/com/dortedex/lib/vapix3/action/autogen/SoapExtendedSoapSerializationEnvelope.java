package com.dortedex.lib.vapix3.action.autogen;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The ksoap2 envelope plus what the generated types need: building a type from a parsed node, and
 * reading the element inside a fault detail.
 */
public class SoapExtendedSoapSerializationEnvelope extends SoapSerializationEnvelope {

    public SoapExtendedSoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * Builds cls from a parsed node (a SoapObject or SoapPrimitive) through the type's
     * (Object, SoapExtendedSoapSerializationEnvelope) constructor. A null source gives null. A
     * failure inside the constructor is rethrown unchecked, since the generated constructors
     * declare no exceptions.
     */
    public Object get(Object source, Class cls) {
        if (source == null) {
            return null;
        }
        try {
            Constructor constructor = cls.getConstructor(Object.class, SoapExtendedSoapSerializationEnvelope.class);
            return constructor.newInstance(source, this);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot build " + cls.getName() + " from the reply", e);
        }
    }

    /**
     * Returns the fault element read from a detail child as a SoapObject when it is named
     * namespace:name, otherwise null. An element holding only text gives a SoapObject without
     * children.
     */
    public SoapObject GetExceptionDetail(Element detail, String namespace, String name) throws IOException, XmlPullParserException {
        if (!name.equals(detail.getName()) || !namespace.equals(detail.getNamespace())) {
            return null;
        }
        StringWriter xml = new StringWriter();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(xml);
        detail.write(writer);
        writer.flush();

        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml.toString()));
        parser.nextTag();
        Object element = readElement(parser);
        return element instanceof SoapObject ? (SoapObject) element : new SoapObject(namespace, name);
    }
}
