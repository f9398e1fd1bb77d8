package com.dortedex.lib.vapix3.internal.cgi;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Turns a successful (2xx) response into the result of the request.
 */
interface ResponseParser<T> {
    T parseResponse(HttpURLConnection connection, int requestId) throws IOException;
}
