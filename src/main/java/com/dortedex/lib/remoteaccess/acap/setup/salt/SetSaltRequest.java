/*
 * Builds the setup message with request id 5 whose body is the raw salt bytes, framed by
 * RemoteAccessRequest.toByteArray.
 */
package com.dortedex.lib.remoteaccess.acap.setup.salt;

import com.dortedex.lib.remoteaccess.acap.setup.AcapConfigurationException;
import com.dortedex.lib.remoteaccess.acap.setup.RemoteAccessRequest;

import java.io.IOException;

public class SetSaltRequest extends RemoteAccessRequest {
    private static final byte REQUEST_ID = 5;
    private final String salt;

    public SetSaltRequest(String salt) {
        this.salt = salt;
    }

    @Override
    public byte[] toByteArray() throws IOException, AcapConfigurationException {
        return super.toByteArray(REQUEST_ID, createMessageBody());
    }

    private byte[] createMessageBody() throws IOException, AcapConfigurationException {
        // Checked while building the body, so toByteArray throws AcapConfigurationException for a
        // null or empty salt before any framing happens.
        if (salt == null || salt.isEmpty()) {
            throw new AcapConfigurationException("Can't send empty salt to ACAP!");
        }
        return salt.getBytes();
    }
}
