/*
 * Builds the setup message with request id 4 from a token and secret given at construction;
 * createMessageBody joins them and toByteArray hands the result, with the id, to
 * RemoteAccessRequest.toByteArray.
 */
package com.dortedex.lib.remoteaccess.acap.setup.oauth;

import com.dortedex.lib.remoteaccess.acap.setup.RemoteAccessRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SetOAuthRequest extends RemoteAccessRequest {
    private static final byte REQUEST_ID = 4;
    private static final String SET_OATUH_TOKENS_REQUEST_DELIMITER = "&";
    private final String token;
    private final String secret;

    public SetOAuthRequest(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    @Override
    public byte[] toByteArray() throws IOException {
        return super.toByteArray(REQUEST_ID, createMessageBody());
    }

    /**
     * Body is token, "&", secret in the platform default charset, e.g. "t1" and "s1" give "t1&s1";
     * a null token or secret throws NullPointerException at getBytes.
     */
    private byte[] createMessageBody() throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        bOut.write(token.getBytes());
        bOut.write(SET_OATUH_TOKENS_REQUEST_DELIMITER.getBytes());
        bOut.write(secret.getBytes());
        return bOut.toByteArray();
    }
}
