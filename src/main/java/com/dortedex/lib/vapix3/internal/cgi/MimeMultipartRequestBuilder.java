/*
 * Frames one octet-stream part as a multipart/form-data body: an opening boundary line, the part
 * written by the octet builder, and a closing boundary. The boundary is fixed when the builder is
 * created, so the Content-Type, the computed length and the written body all agree.
 * setOctetStreamBuilder must be called before getContentLength or writeHttpBodyToOutputStream.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

class MimeMultipartRequestBuilder {

    private static final String MULTIPART_CONTENT_TYPE = "multipart/form-data;boundary=%s";
    private static final String DOUBLE_HYPHENS = "--";
    private static final String NEW_LINE = "\r\n";
    private static final String BOUNDARY_PREFIX = "------axis";

    /**
     * Prefix plus current milliseconds, so builders created in the same millisecond share a
     * boundary.
     */
    private final String multipartBoundaryParameter = generateFileBoundary();

    private MimeOctetStreamRequestBuilder octetStreamBuilder;

    void writeHttpBodyToOutputStream(final OutputStream outputStream) throws IOException {
        final String preBoundary = getPreBoundary();
        final String postBoundary = getPostBoundary();
        outputStream.write(preBoundary.getBytes());
        octetStreamBuilder.writeHttpBodyToOutputStream(outputStream);
        outputStream.write(postBoundary.getBytes());
    }

    void setOctetStreamBuilder(final MimeOctetStreamRequestBuilder builder) {
        octetStreamBuilder = builder;
    }

    String getContentType() {
        return String.format(Locale.US, MULTIPART_CONTENT_TYPE, multipartBoundaryParameter);
    }

    /**
     * Counts characters as bytes, which holds because the boundary lines are ASCII. Example: a
     * 23-character boundary gives an opening line of 2 + 23 + 2 = 27 and a closing line of 2 + 2 +
     * 23 + 2 + 2 = 31, so 58 plus the part's length.
     */
    int getContentLength() {
        int totalContentLength = 0;
        totalContentLength += getPreBoundary().length();
        totalContentLength += getPostBoundary().length();
        totalContentLength += octetStreamBuilder.getContentLength();
        return totalContentLength;
    }

    private static String generateFileBoundary() {
        return BOUNDARY_PREFIX + System.currentTimeMillis();
    }

    private String getPreBoundary() {
        return DOUBLE_HYPHENS + multipartBoundaryParameter + NEW_LINE;
    }

    private String getPostBoundary() {
        // The leading CRLF ends the part data before the closing delimiter, which carries the
        // trailing hyphens.
        return NEW_LINE + DOUBLE_HYPHENS + multipartBoundaryParameter + DOUBLE_HYPHENS + NEW_LINE;
    }
}
