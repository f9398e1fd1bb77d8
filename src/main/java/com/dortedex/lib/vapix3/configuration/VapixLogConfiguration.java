package com.dortedex.lib.vapix3.configuration;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Decides what is logged about each request and its response.
 */
public interface VapixLogConfiguration {
    void logRequestDetails(int vapixRequestId, HttpURLConnection urlConnection);

    void logResponse(int vapixRequestId, HttpURLConnection urlConnection) throws IOException;
}
