/*
 * Builds the setup message with request id 3, whose body lists three fixed host names separated by
 * semicolons; toByteArray passes the id and that body to RemoteAccessRequest.toByteArray for
 * framing.
 */
package com.dortedex.lib.remoteaccess.acap.setup.address;

import com.dortedex.lib.remoteaccess.acap.setup.RemoteAccessRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SetAddressesRequest extends RemoteAccessRequest {
    private static final byte REQUEST_ID = 3;
    private static final String SET_ADDRESS_REQUEST_DELIMITER = ";";
    private static final List<String> ACCWS_ADDRESSES = Arrays.asList(
            "node01.relay.example",
            "node02.relay.example",
            "node03.relay.example");

    @Override
    public byte[] toByteArray() throws IOException {
        return super.toByteArray(REQUEST_ID, createMessageBody());
    }

    private byte[] createMessageBody() throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        Iterator<String> itr = ACCWS_ADDRESSES.iterator();
        while (itr.hasNext()) {
            bOut.write(itr.next().getBytes());
            // The delimiter is written only when another name follows, so three names a, b and c
            // give "a;b;c" with two semicolons and none at the end.
            if (itr.hasNext()) {
                bOut.write(SET_ADDRESS_REQUEST_DELIMITER.getBytes());
            }
        }
        return bOut.toByteArray();
    }
}
