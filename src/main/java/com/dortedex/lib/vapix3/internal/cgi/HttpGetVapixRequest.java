/*
 * Describes a GET request to a device CGI, with the parameters placed in the query string of a URL
 * built once at construction. createAndConfigureRequest opens a connection through the base class,
 * which applies timeouts and SSL, then lets the global connection configuration adjust it.
 * reconfigureRequestUrl replaces the stored URL through the global URL configuration, so later
 * connections use the new URL. No body is written: makeRequest stays the base no-op.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;
import com.dortedex.lib.vapix3.configuration.VapixUrlConfiguration;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Executes an HTTP GET-request.
 */
class HttpGetVapixRequest extends AbstractVapixRequest {
    private final VapixDevice device;
    private final CancellationToken cancellationToken;
    /**
     * This field is not final because reconfigureRequestUrl replaces it.
     */
    private URL requestUrl;

    /**
     * This constructor chains to the other one first, then overrides the 30-second default with
     * one value used for both the connect and the read timeout.
     */
    HttpGetVapixRequest(VapixDevice device, String cgiPath, Map<String, String> cgiParameters, int timeoutMillis,
                        CancellationToken cancellationToken) throws MalformedURLException {
        this(device, cgiPath, cgiParameters, cancellationToken);
        setConnectionTimeoutMillis(timeoutMillis);
    }

    HttpGetVapixRequest(VapixDevice device, String cgiPath, Map<String, String> cgiParameters,
                        CancellationToken cancellationToken) throws MalformedURLException {
        this.device = device;
        this.cancellationToken = cancellationToken;
        requestUrl = CgiUrlBuilder.createUrl(device, cgiPath, cgiParameters);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logRequest(int requestNumber) {
        // The URL passes through PasswordRedactor before it is logged.
        AxisLog.d("GETing (request #" + requestNumber + ") from " + PasswordRedactor.INSTANCE.redact(requestUrl));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpURLConnection createAndConfigureRequest() throws IOException {
        HttpURLConnection connection = openConnection(requestUrl);
        VapixGlobalConfig.getConnectionConfigurationInstance()
                .customConfiguration(connection, device, cancellationToken);
        return connection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reconfigureRequestUrl() {
        VapixUrlConfiguration vapixUrlConfig = VapixGlobalConfig.getUrlConfigurationInstance();
        requestUrl = vapixUrlConfig.configureUrl(requestUrl, device);
    }

}
