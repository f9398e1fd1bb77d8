package com.dortedex.lib.vapix3.internal.cgi;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Base class for HTTP-requests to a device, handling connection setup, timeouts and SSL.
 */
abstract class AbstractVapixRequest implements VapixRequest {
    static final int URL_CONNECTION_TIMEOUT_MILLIS = 30 * 1000; // 30 seconds
    private int connectionTimeoutMillis = URL_CONNECTION_TIMEOUT_MILLIS;

    /**
     * {@inheritDoc}
     */
    @Override
    public void makeRequest(HttpURLConnection connection) throws IOException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logRequest(int requestNumber) {
        AxisLog.d("Making request #" + requestNumber);
    }

    /**
     * Sets a custom connection timeout, will set both connection and read timeout. Defaults to
     * {@link #URL_CONNECTION_TIMEOUT_MILLIS}.
     *
     * @param timeoutMillis timeout in milliseconds
     */
    protected void setConnectionTimeoutMillis(int timeoutMillis) {
        this.connectionTimeoutMillis = timeoutMillis;
    }

    protected HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        if (connection instanceof HttpsURLConnection) {
            try {
                connection = initSslForConnection((HttpsURLConnection)connection);
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                throw new IOException("Failed to init ssl for url: " + url + ", error: " + e.getMessage());
            }
        }
        connection.setConnectTimeout(connectionTimeoutMillis);
        connection.setReadTimeout(connectionTimeoutMillis);

        connection.addRequestProperty("Axis-Orig-Sw", "true");

        return connection;
    }

    private HttpsURLConnection initSslForConnection(final HttpsURLConnection connection) throws NoSuchAlgorithmException,
            KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        TrustManager[] trustManager = new TrustManager[]{ VapixGlobalConfig.getTrustManagerInstance() };

        //
        // Use a trust manager registered for the host of the current request if one is provided,
        // otherwise the global trust manager is kept.
        //
        X509TrustManager tm = VapixGlobalConfig.getServerTrustManager(connection.getURL().getHost());
        if (tm != null) {
            trustManager = new TrustManager[]{ tm };
        }

        sslContext.init(null,
                trustManager,
                new SecureRandom());
        connection.setSSLSocketFactory(sslContext.getSocketFactory());

        //
        // Accept only the host of the request URL, with a valid session.
        //
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return connection.getURL().getHost().equals(hostname) && session.isValid();

            }
        });

        return connection;
    }

}
