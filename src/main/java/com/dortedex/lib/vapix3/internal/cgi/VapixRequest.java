package com.dortedex.lib.vapix3.internal.cgi;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * One HTTP request to a device. A fresh connection is created for every send, so the request can
 * be sent again after a digest challenge.
 */
interface VapixRequest {
    /**
     * Opens a new connection to the current request URL with method, headers and timeouts set.
     */
    HttpURLConnection createAndConfigureRequest() throws IOException;

    /**
     * Sends the request on the connection, writing the body if there is one.
     */
    void makeRequest(HttpURLConnection connection) throws IOException;

    void logRequest(int requestNumber);

    /**
     * Runs the global URL configuration on the request URL.
     */
    void reconfigureRequestUrl();
}
