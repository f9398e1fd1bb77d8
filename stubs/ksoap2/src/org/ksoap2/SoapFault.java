// Stand-in for ksoap2's org.ksoap2.SoapFault (ksoap2 is not served by any registry): a SOAP 1.1 or 1.2 fault body.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Fault element read from a reply body. SOAP 1.1 names (faultcode, faultstring, faultactor,
 * detail) and SOAP 1.2 names (Code/Value, Reason/Text, Role, Detail) fill the same fields. The
 * detail keeps its element children as a kdom tree; whitespace between them is dropped, so
 * detail.getChild(0) is the first fault element.
 */
public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;
    public String faultactor;
    public Element detail;

    public SoapFault() {
    }

    /**
     * Reads the Fault element the parser is positioned on, up to and including its end tag.
     */
    void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Fault");
        int event = parser.nextTag();
        while (event == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("detail".equals(name) || "Detail".equals(name)) {
                detail = readDetail(parser);
                // kdom leaves the parser on the event after the detail's end tag.
                event = parser.getEventType();
                if (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
                    event = parser.nextTag();
                }
                continue;
            }
            if ("faultcode".equals(name)) {
                faultcode = parser.nextText();
            } else if ("faultstring".equals(name)) {
                faultstring = parser.nextText();
            } else if ("faultactor".equals(name) || "Role".equals(name)) {
                faultactor = parser.nextText();
            } else if ("Code".equals(name)) {
                faultcode = readChildText(parser, "Value");
            } else if ("Reason".equals(name)) {
                faultstring = readChildText(parser, "Text");
            } else {
                skipElement(parser);
            }
            event = parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, "Fault");
    }

    /**
     * Returns the text of the first child element with the given name and skips the rest.
     */
    private static String readChildText(XmlPullParser parser, String childName) throws IOException, XmlPullParserException {
        String text = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (text == null && childName.equals(parser.getName())) {
                text = parser.nextText();
            } else {
                skipElement(parser);
            }
        }
        return text;
    }

    private static Element readDetail(XmlPullParser parser) throws IOException, XmlPullParserException {
        Element element = new Element().createElement(parser.getNamespace(), parser.getName());
        element.parse(parser);
        for (int i = element.getChildCount() - 1; i >= 0; i--) {
            if (element.getType(i) != Node.ELEMENT && element.getText(i) != null
                    && element.getText(i).trim().isEmpty()) {
                element.removeChild(i);
            }
        }
        return element;
    }

    static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document");
            }
        }
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "' detail: " + detail;
    }
}
