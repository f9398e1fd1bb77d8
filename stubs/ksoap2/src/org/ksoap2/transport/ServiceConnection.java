// Stand-in for ksoap2's org.ksoap2.transport.ServiceConnection (ksoap2 is not served by any registry).
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.HeaderProperty;

/**
 * One HTTP exchange as HttpTransportSE drives it: request headers, the request body, then the
 * status, headers and body of the reply.
 */
public interface ServiceConnection {
    void setRequestProperty(String key, String value) throws IOException;

    void setFixedLengthStreamingMode(int contentLength);

    OutputStream openOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    List<HeaderProperty> getResponseProperties() throws IOException;

    /**
     * The reply body, also for an error status (null when there is none).
     */
    InputStream openInputStream() throws IOException;

    void disconnect();
}
