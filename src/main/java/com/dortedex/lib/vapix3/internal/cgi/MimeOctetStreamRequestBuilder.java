package com.dortedex.lib.vapix3.internal.cgi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class MimeOctetStreamRequestBuilder {

    private static final String NEW_LINE = "\r\n";
    private static final String OCTET_STREAM_HEADER = "Content-Disposition: form-data; " +
            "name=\"file\"; filename=\"datafile.bin\"" + NEW_LINE +
            "Content-Type: application/octet-stream" + NEW_LINE +
            NEW_LINE;
    private static final int WRITE_BUFFER_SIZE = 4096;

    private final InputStream bodyAsStream;
    private final int contentLength;

    MimeOctetStreamRequestBuilder(final InputStream bodyAsStream, final int contentLength) {
        this.bodyAsStream = bodyAsStream;
        this.contentLength = contentLength;
    }

    /**
     * Write the bytes of the Octet Stream to the given OutputStream through a byte-array buffer,
     * after resetting the input stream.
     *
     * @param outputStream the stream to which the http multi part body data is written
     * @throws IOException
     */
    void writeHttpBodyToOutputStream(OutputStream outputStream) throws IOException {
        byte[] data = new byte[WRITE_BUFFER_SIZE];

        // The stream must support reset, or this throws IOException. Resetting lets a repeated
        // send write the same bytes again.
        bodyAsStream.reset();
        outputStream.write(getOctetStreamDescriptionHeader().getBytes());
        int bytesRead;
        // Copies until end of stream, not up to contentLength. Any extra or missing bytes break
        // the fixed-length body.
        while ((bytesRead = bodyAsStream.read(data, 0, data.length)) != -1) {
            outputStream.write(data, 0, bytesRead);
        }
    }

    int getContentLength() {
        // The header is ASCII, so its char count equals its byte count.
        return getOctetStreamDescriptionHeader().length() + contentLength;
    }

    private String getOctetStreamDescriptionHeader() {
        return OCTET_STREAM_HEADER;
    }
}
