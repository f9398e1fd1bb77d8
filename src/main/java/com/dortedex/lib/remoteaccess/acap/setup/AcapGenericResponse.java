/*
 * Holds the code, declared length and body of one reply on the configuration channel; a reply
 * counts as successful only when its code is 1.
 */
package com.dortedex.lib.remoteaccess.acap.setup;

import com.dortedex.lib.security.ByteUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AcapGenericResponse {

    private final byte[] responseBody;
    private final int responseCode;
    private final int responseLength;
    private static final int ACAP_OK_RESPONSE = 1;

    /**
     * Reads an 8-byte big-endian header and then the body, so bytes 00 00 00 01 00 00 00 03
     * followed by three more bytes give code 1, length 3 and a three-byte body.
     */
    public AcapGenericResponse(byte[] response) {
        responseCode = ByteBuffer.wrap(response, 0, 4).getInt();
        responseLength = ByteBuffer.wrap(response, 4, 4).getInt();
        responseBody = Arrays.copyOfRange(response, 8, 8 + responseLength);
    }

    public AcapGenericResponse(int responseCode, int responseLength, byte[] responseBody){
        this.responseCode = responseCode;
        this.responseLength = responseLength;
        this.responseBody = responseBody;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public boolean isSuccessfulResponse() {
        return responseCode == ACAP_OK_RESPONSE;
    }

    /**
     * Renders the body as hex, so error bodies can be logged and put into exception messages.
     */
    public String getResponseBodyAsString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ByteUtils.byteArrayToHexString(responseBody));

        return sb.toString();
    }
}
