// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE (ksoap2 is not served by any registry): SOAP over HTTP POST.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * POSTs the envelope to the URL: SOAP 1.1 as text/xml with a SOAPAction header, SOAP 1.2 as
 * application/soap+xml with the action also in the SOAPAction header. A reply with an error status
 * is still read when it holds an envelope (a SOAP fault comes with status 500); otherwise the call
 * fails with an IOException naming the status.
 */
public class HttpTransportSE extends Transport {

    public HttpTransportSE(String url, int timeout) {
        super(url, timeout);
    }

    @Override
    public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
            throws IOException, XmlPullParserException {
        if (soapAction == null) {
            soapAction = "\"\"";
        }
        byte[] requestData = createRequestData(envelope, "UTF-8");

        ServiceConnection connection = getServiceConnection();
        try {
            connection.setRequestProperty("SOAPAction", soapAction);
            if (envelope.version == SoapEnvelope.VER12) {
                connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
            } else {
                connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            }
            if (headers != null) {
                for (Object header : headers) {
                    HeaderProperty property = (HeaderProperty) header;
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            connection.setFixedLengthStreamingMode(requestData.length);
            OutputStream out = connection.openOutputStream();
            out.write(requestData);
            out.close();

            int status = connection.getResponseCode();
            List<HeaderProperty> responseHeaders = connection.getResponseProperties();
            InputStream in = connection.openInputStream();
            byte[] body = in == null ? new byte[0] : readAll(in);
            if (outputFile != null) {
                try (FileOutputStream file = new FileOutputStream(outputFile)) {
                    file.write(body);
                }
            }
            if (status >= 300) {
                try {
                    parseResponse(envelope, new ByteArrayInputStream(body));
                } catch (XmlPullParserException | IOException e) {
                    throw new IOException("HTTP request failed, HTTP status: " + status, e);
                }
            } else {
                parseResponse(envelope, new ByteArrayInputStream(body));
            }
            return responseHeaders;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        return new ServiceConnectionSE(url, timeout);
    }
}
