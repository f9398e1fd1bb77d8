/*
 * Posts audio from a caller-supplied InputStream as a body of known length. Construction builds
 * the URL, with the parameters in its query string. createAndConfigureRequest then sets the POST
 * method, the caller's content type, keep-alive, no-cache and fixed-length streaming, and
 * makeRequest copies the stream to the connection in chunks of up to 4 KiB. The stream is not
 * closed here: CgiClient closes it when the task completes, or right away if building the URL
 * fails.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;
import com.dortedex.lib.vapix3.configuration.VapixUrlConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Executes an HTTP POST-request that streams audio data from an input stream.
 */
class HttpPostAudioStreamVapixRequest extends AbstractVapixRequest {
    private static final int EOF = -1;
    private static final int WRITE_BUFFER_SIZE = 4096; // 4 KiB
    private final VapixDevice device;
    private final CancellationToken cancellationToken;
    private final int contentLength;
    private final String contentType;
    /**
     * This field is not final because reconfigureRequestUrl replaces it with the URL returned by
     * the global URL configuration.
     */
    private URL requestUrl;
    private final InputStream requestAsStream;

    HttpPostAudioStreamVapixRequest(VapixDevice device, String cgiPath, Map<String, String> cgiParameters,
                                    int contentLength, String contentType,
                                    InputStream requestAsStream, int timeoutMillis,
                                    CancellationToken cancellationToken) throws MalformedURLException {
        this(device, cgiPath, cgiParameters, contentLength, contentType, requestAsStream, cancellationToken);
        setConnectionTimeoutMillis(timeoutMillis);
    }

    HttpPostAudioStreamVapixRequest(VapixDevice device, String cgiPath,
                                    Map<String, String> cgiParameters, int contentLength, String contentType,
                                    InputStream requestAsStream, CancellationToken cancellationToken) throws MalformedURLException {
        // The URL is built first, and it can throw MalformedURLException before any other field is
        // set.
        this.requestUrl = CgiUrlBuilder.createUrl(device, cgiPath, cgiParameters);
        this.device = device;
        this.cancellationToken = cancellationToken;
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.requestAsStream = requestAsStream;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpURLConnection createAndConfigureRequest()
        throws IOException {
        HttpURLConnection connection = openConnection(requestUrl);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setDoOutput(true);
        // In fixed-length mode the body is sent without being buffered whole. The bytes read from
        // the stream must total exactly contentLength, or HttpURLConnection reports an
        // IOException.
        connection.setFixedLengthStreamingMode(contentLength);
        // This runs after the headers above are set, so any of those properties that it sets
        // replaces theirs.
        VapixGlobalConfig.getConnectionConfigurationInstance()
                .customConfiguration(connection, device, cancellationToken);
        return connection;
    }

    @Override
    public void makeRequest(HttpURLConnection connection) throws IOException {
        OutputStream outputStream = connection.getOutputStream();
        byte[] data = new byte[WRITE_BUFFER_SIZE];
        int bytesRead;
        // Each read returns up to 4096 bytes; a 10000-byte stream read in full chunks is written
        // as 4096, 4096 and 1808 bytes. Flushing after each chunk sends the audio as it is read.
        while ((bytesRead = requestAsStream.read(data, 0, data.length)) != EOF) {
            outputStream.write(data, 0, bytesRead);
            outputStream.flush();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reconfigureRequestUrl() {
        // The current URL, which may already have been reconfigured once, is passed in and
        // replaced by the result.
        VapixUrlConfiguration vapixUrlConfig = VapixGlobalConfig.getUrlConfigurationInstance();
        requestUrl = vapixUrlConfig.configureUrl(requestUrl, device);
    }
}
