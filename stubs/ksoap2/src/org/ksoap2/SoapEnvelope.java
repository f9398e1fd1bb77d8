// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is not served by any registry): SOAP 1.1/1.2 envelope framing.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the Envelope, Header and Body elements around bodyOut, and reads a reply envelope into
 * bodyIn: a SoapFault for a Fault body, otherwise whatever parseBody makes of the first body
 * element. Subclasses write and read what goes inside the body.
 */
public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** The reply body: a SoapFault, the parsed first body element, or null for an empty body. */
    public Object bodyIn;
    /** The request body written by writeBody. */
    public Object bodyOut;

    public final int version;
    /** The envelope namespace of the version. */
    public final String env;

    public SoapEnvelope(int version) {
        this.version = version;
        this.env = version == VER12 ? ENV12 : ENV11;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Writes the whole envelope. The caller sets the serializer's output and ends the document.
     */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("s", env);
        writer.startTag(env, "Envelope");
        writer.startTag(env, "Header");
        writer.endTag(env, "Header");
        writer.startTag(env, "Body");
        writeBody(writer);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    /**
     * Reads a reply envelope of either SOAP version; the parser must process namespaces and stand
     * before the Envelope start tag.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        requireEnvelopeTag(parser, "Envelope");
        bodyIn = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if ("Body".equals(parser.getName())) {
                requireEnvelopeTag(parser, "Body");
                parseBodyContent(parser);
            } else {
                SoapFault.skipElement(parser);
            }
        }
    }

    private void parseBodyContent(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean first = true;
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (!first) {
                    SoapFault.skipElement(parser);
                } else if ("Fault".equals(parser.getName())
                        && (ENV11.equals(parser.getNamespace()) || ENV12.equals(parser.getNamespace()))) {
                    SoapFault fault = new SoapFault();
                    fault.parse(parser);
                    bodyIn = fault;
                } else {
                    bodyIn = parseBody(parser);
                }
                first = false;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document in SOAP body");
            }
            event = parser.next();
        }
    }

    /**
     * Reads the body element the parser stands on and leaves the parser on its end tag.
     */
    protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    private static void requireEnvelopeTag(XmlPullParser parser, String name) throws XmlPullParserException {
        String namespace = parser.getNamespace();
        if (!name.equals(parser.getName()) || !(ENV11.equals(namespace) || ENV12.equals(namespace))) {
            throw new XmlPullParserException("Expected SOAP " + name + " but found "
                    + parser.getNamespace() + ":" + parser.getName(), parser, null);
        }
    }
}
