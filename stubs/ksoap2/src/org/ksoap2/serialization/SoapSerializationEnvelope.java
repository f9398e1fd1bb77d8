// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2 is not served by any registry).
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes bodyOut as literal XML and reads a reply body into SoapObject and SoapPrimitive trees.
 *
 * Writing: a SoapObject or KvmSerializable value becomes an element whose children are its
 * properties in index order; a SoapPrimitive or any other object becomes an element holding its
 * text; null and SoapPrimitive.NullNilElement become an element with xsi:nil="true", and
 * SoapPrimitive.NullSkip writes nothing. Attributes of an AttributeContainer value are written
 * from getAttributeCount/getAttributeInfo; unset values are left out.
 *
 * Reading: an element with child elements becomes a SoapObject, an element with text only a
 * SoapPrimitive, an element without content an empty SoapObject, and an element with xsi:nil="true"
 * null. Attributes are kept by local name and namespace; namespace declarations are not attributes.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private final Map<Class, String[]> qualifiedNames = new HashMap<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * Names the element written for a value of the given class when its property gives no name.
     */
    public void addMapping(String namespace, String name, Class clazz) {
        qualifiedNames.put(clazz, new String[]{namespace, name});
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut != null) {
            writeElement(writer, null, null, bodyOut);
        }
    }

    /**
     * Writes value as one element. A null name or namespace is taken from the value itself (its
     * own name, or the mapping of its class).
     */
    private void writeElement(XmlSerializer writer, String namespace, String name, Object value) throws IOException {
        if (value == SoapPrimitive.NullSkip) {
            return;
        }
        if (name == null) {
            String[] ownName = ownName(value);
            namespace = namespace == null ? ownName[0] : namespace;
            name = ownName[1];
        }
        if (name == null) {
            throw new IOException("No element name for " + (value == null ? "null" : value.getClass().getName()));
        }
        if (namespace == null) {
            namespace = "";
        }
        writer.startTag(namespace, name);
        if (value == null || value == SoapPrimitive.NullNilElement) {
            writer.attribute(XSI, "nil", "true");
        } else {
            if (value instanceof AttributeContainer) {
                writeAttributes(writer, (AttributeContainer) value);
            }
            if (value instanceof KvmSerializable) {
                writeProperties(writer, (KvmSerializable) value);
            } else {
                String text = value.toString();
                if (text != null) {
                    writer.text(text);
                }
            }
        }
        writer.endTag(namespace, name);
    }

    private String[] ownName(Object value) {
        if (value instanceof SoapObject) {
            return new String[]{((SoapObject) value).getNamespace(), ((SoapObject) value).getName()};
        }
        if (value instanceof SoapPrimitive) {
            return new String[]{((SoapPrimitive) value).getNamespace(), ((SoapPrimitive) value).getName()};
        }
        if (value != null && qualifiedNames.containsKey(value.getClass())) {
            return qualifiedNames.get(value.getClass());
        }
        return new String[]{null, null};
    }

    private void writeAttributes(XmlSerializer writer, AttributeContainer container) throws IOException {
        for (int i = 0; i < container.getAttributeCount(); i++) {
            AttributeInfo info = new AttributeInfo();
            container.getAttributeInfo(i, info);
            if (info.name != null && info.getValue() != null) {
                writer.attribute(info.namespace == null ? "" : info.namespace, info.name, info.getValue().toString());
            }
        }
    }

    private void writeProperties(XmlSerializer writer, KvmSerializable object) throws IOException {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            Object propertyValue;
            PropertyInfo info;
            if (object instanceof SoapObject) {
                info = ((SoapObject) object).getPropertyInfo(i);
                propertyValue = info.getValue();
            } else {
                info = new PropertyInfo();
                object.getPropertyInfo(i, null, info);
                propertyValue = object.getProperty(i);
            }
            writeElement(writer, info.namespace, info.name, propertyValue);
        }
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readElement(parser);
    }

    /**
     * Reads the element the parser stands on (START_TAG) and leaves the parser on its end tag.
     */
    public Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        List<AttributeInfo> attributes = new ArrayList<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            AttributeInfo attribute = new AttributeInfo();
            attribute.name = parser.getAttributeName(i);
            attribute.namespace = parser.getAttributeNamespace(i);
            attribute.setValue(parser.getAttributeValue(i));
            attributes.add(attribute);
        }

        StringBuilder text = new StringBuilder();
        List<PropertyInfo> children = new ArrayList<>();
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                PropertyInfo child = new PropertyInfo();
                child.name = parser.getName();
                child.namespace = parser.getNamespace();
                child.setValue(readElement(parser));
                children.add(child);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document in " + name);
            }
            event = parser.next();
        }

        if (nil) {
            return null;
        }
        AttributeContainer result;
        if (children.isEmpty() && !text.toString().trim().isEmpty()) {
            result = new SoapPrimitive(namespace, name, text.toString());
        } else {
            SoapObject soapObject = new SoapObject(namespace, name);
            for (PropertyInfo child : children) {
                soapObject.addProperty(child);
            }
            result = soapObject;
        }
        for (AttributeInfo attribute : attributes) {
            result.addAttribute(attribute);
        }
        return result;
    }
}
