/*
 * Lets ksoap2 send SOAP envelopes through CgiClient.postSoap to a fixed SOAP path on one device,
 * blocking the calling thread. The shorter call overloads pass down to the four-argument one. That
 * one serializes the envelope as UTF-8, posts it, and parses the reply back into the same
 * envelope. Headers and the output file are not used, and VapixException is rethrown as the
 * exception built by SoapExceptionUtils.wrapVapixException.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

public class CgiClientSoapTransport extends Transport {
    private CgiClient cgiClient;
    private VapixDevice device;
    private String soapPath;
    private CancellationToken ct;

    public CgiClientSoapTransport(CgiClient cgiClient, VapixDevice device, String soapPath, CancellationToken ct) {
        this.cgiClient = cgiClient;
        this.device = device;
        this.soapPath = soapPath;
        this.ct = ct;
    }

    /**
     * Creates its own CgiClient, so this transport shares no client with other callers.
     */
    public CgiClientSoapTransport(VapixDevice device, String soapPath, CancellationToken ct) {
        this(new CgiClient(), device, soapPath, ct);
    }

    @Override
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        call(soapAction, envelope, null);
    }

    @Override
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        return call(soapAction,envelope, headers, null);
    }

    @Override
    public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
            throws IOException, XmlPullParserException {
        // A null action becomes a quoted literal, so postSoap always receives a non-null action
        // value.
        if(soapAction == null) {
            soapAction = "\"\"";
        }

        byte[] requestData = createRequestData(envelope, "UTF-8");

        byte[] response;
        try {
            response = cgiClient.postSoap(device, soapPath, soapAction, requestData, ct);
        } catch (VapixException e) {
            throw SoapExceptionUtils.wrapVapixException(e);
        }

        // The response bytes are parsed into the given envelope, which carries the result. Null is
        // returned because no response headers are collected.
        parseResponse(envelope, new ByteArrayInputStream(response));

        return null;
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        throw new RuntimeException("Method is not implemented");
    }
}
