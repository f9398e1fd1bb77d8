// Stand-in for ksoap2's org.ksoap2.transport.Transport (ksoap2 is not served by any registry).
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends an envelope and reads the reply into it (envelope.bodyIn). With debug set, the request
 * and reply texts are kept in requestDump and responseDump.
 */
public abstract class Transport {
    public boolean debug;
    public String requestDump;
    public String responseDump;

    protected String url;
    protected int timeout = 20000;

    public Transport() {
    }

    public Transport(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        call(soapAction, envelope, null);
    }

    /**
     * headers: HeaderProperty entries sent with the request. Returns the reply headers, where the
     * transport has them.
     */
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        return call(soapAction, envelope, headers, null);
    }

    /**
     * Like call(String, SoapEnvelope, List); a non-null outputFile also receives the reply body.
     */
    public abstract List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
            throws IOException, XmlPullParserException;

    /**
     * The envelope as an XML document in the given encoding.
     */
    protected byte[] createRequestData(SoapEnvelope envelope, String encoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(out, encoding);
        writer.startDocument(encoding, null);
        envelope.write(writer);
        writer.endDocument();
        writer.flush();
        byte[] data = out.toByteArray();
        if (debug) {
            requestDump = new String(data, encoding);
        }
        return data;
    }

    /**
     * Reads a reply envelope into envelope.bodyIn.
     */
    protected void parseResponse(SoapEnvelope envelope, InputStream in) throws XmlPullParserException, IOException {
        if (debug) {
            byte[] body = readAll(in);
            responseDump = new String(body, "UTF-8");
            in = new ByteArrayInputStream(body);
        }
        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        envelope.parse(parser);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public abstract ServiceConnection getServiceConnection() throws IOException;
}
