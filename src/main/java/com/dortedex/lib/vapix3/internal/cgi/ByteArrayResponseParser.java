/*
 * Reads an HTTP response body fully into a byte array and logs its length under the given request
 * id. The enum's single constant holds no state, so one shared instance serves every request.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import com.dortedex.lib.log.AxisLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Returns the data in the HTTP-response as a byte array from
 * {@link #parseResponse(java.net.HttpURLConnection, int)}.
 */
enum ByteArrayResponseParser implements ResponseParser<byte[]> {
    INSTANCE;

    private static final int MAX_BUFFER_SIZE = 1024;

    /**
     * Returns the data in the HTTP-response as a byte array.
     */
    @Override
    public byte[] parseResponse(HttpURLConnection connection, int requestId) throws IOException {
        byte[] responseBody = readBodyAsByteArray(connection);
        AxisLog.d("Response length (request #" + requestId + "): " + responseBody.length);
        return responseBody;
    }

    private byte[] readBodyAsByteArray(HttpURLConnection connection) throws IOException {
        // The buffer is the larger of the declared Content-Length and 1024 bytes. An unknown
        // length (-1) gives a 1024-byte buffer, and a declared 5000-byte body gives a 5000-byte
        // buffer.
        int bufferSize = Math.max(connection.getContentLength(), MAX_BUFFER_SIZE);
        ByteArrayOutputStream response = new ByteArrayOutputStream();

        byte[] buffer = new byte[bufferSize];
        int bytesRead;
        // A read may fill only part of the buffer, so only the first bytesRead bytes are copied
        // each time, until the stream reports its end with -1.
        while ((bytesRead = connection.getInputStream().read(buffer)) != -1) {
            response.write(buffer, 0, bytesRead);
        }
        response.close();

        return response.toByteArray();
    }

}
