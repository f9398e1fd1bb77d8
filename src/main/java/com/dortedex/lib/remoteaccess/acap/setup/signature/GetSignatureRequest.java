/*
 * Builds the message with request id 2 that carries the device password and salt;
 * createMessageBody validates both, writes them as key=value pairs, and toByteArray frames the
 * result through RemoteAccessRequest.
 */
package com.dortedex.lib.remoteaccess.acap.setup.signature;

import com.dortedex.lib.remoteaccess.acap.setup.AcapConfigurationException;
import com.dortedex.lib.remoteaccess.acap.setup.RemoteAccessRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GetSignatureRequest extends RemoteAccessRequest {
    private static final String PASSWORD_PREFIX = "Password=";
    private static final String PASSWORD_REQUEST_DELIMITER = "&";
    private static final byte REQUEST_ID = 2;
    private static final String SALT_PREFIX = "Salt=";
    private final String password;
    private final String salt;

    public GetSignatureRequest(String password, String salt) {
        this.password = password;
        this.salt = salt;
    }

    @Override
    public byte[] toByteArray() throws IOException, AcapConfigurationException {
        return super.toByteArray(REQUEST_ID, createMessageBody());
    }

    private byte[] createMessageBody() throws IOException, AcapConfigurationException {
        // Password is checked before salt, so when both are missing the exception names the
        // password.
        if (password == null || password.isEmpty()) {
            throw new AcapConfigurationException("Can't send empty device password to ACAP!");
        }
        if (salt == null || salt.isEmpty()) {
            throw new AcapConfigurationException("Can't send empty device salt to ACAP!");
        }
        // Body is "Password=<password>&Salt=<salt>", e.g. "pw" and "s" give "Password=pw&Salt=s";
        // values are written as they are, with no escaping.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        bOut.write(PASSWORD_PREFIX.getBytes());
        bOut.write(password.getBytes());
        bOut.write(PASSWORD_REQUEST_DELIMITER.getBytes());
        bOut.write(SALT_PREFIX.getBytes());
        bOut.write(salt.getBytes());
        return bOut.toByteArray();
    }
}
