// Stand-in for ksoap2's HTTP service connection (ksoap2 is not served by any registry): ServiceConnection over HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;

/**
 * A POST over java.net.HttpURLConnection (HTTPS through the platform's default TLS setup).
 */
class ServiceConnectionSE implements ServiceConnection {
    private final HttpURLConnection connection;

    ServiceConnectionSE(String url, int timeoutMillis) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        connection.setRequestMethod("POST");
    }

    @Override
    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public List<HeaderProperty> getResponseProperties() {
        List<HeaderProperty> result = new ArrayList<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() == null) {
                continue;
            }
            for (String value : header.getValue()) {
                result.add(new HeaderProperty(header.getKey(), value));
            }
        }
        return result;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        int code = connection.getResponseCode();
        // For a status of 400 or more this stub returns the error stream, which may be null;
        // ksoap2's ServiceConnectionSE returns getInputStream here, which throws on such a status,
        // and gives the error body through a separate getErrorStream.
        return code >= 400 ? connection.getErrorStream() : connection.getInputStream();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }
}
