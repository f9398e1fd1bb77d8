package com.dortedex.lib.remoteaccess.acap.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.dortedex.lib.remoteaccess.acap.setup.address.SetAddressesRequest;
import com.dortedex.lib.remoteaccess.acap.setup.oauth.SetOAuthRequest;
import com.dortedex.lib.remoteaccess.acap.setup.salt.SetSaltRequest;
import com.dortedex.lib.remoteaccess.acap.setup.signature.GetSignatureRequest;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RemoteAccessRequestTest {

    @Test
    public void framesEachRequestAsOpcodeLengthAndPayload() throws Exception {
        assertArrayEquals(frame(2, "Password=pw&Salt=s1"), new GetSignatureRequest("pw", "s1").toByteArray());
        assertArrayEquals(frame(3, "node01.relay.example;node02.relay.example;node03.relay.example"),
                new SetAddressesRequest().toByteArray());
        assertArrayEquals(frame(4, "token&secret"), new SetOAuthRequest("token", "secret").toByteArray());
        assertArrayEquals(frame(5, "salt"), new SetSaltRequest("salt").toByteArray());
    }

    @Test
    public void refusesEmptySaltOrPassword() throws Exception {
        RemoteAccessRequest[] requests = {
                new SetSaltRequest(""), new GetSignatureRequest("", "s1"), new GetSignatureRequest("pw", null)};
        for (RemoteAccessRequest request : requests) {
            try {
                request.toByteArray();
                fail(request.getClass().getSimpleName() + " encoded an empty value");
            } catch (AcapConfigurationException expected) {
            }
        }
    }

    private static byte[] frame(int opcode, String payload) {
        byte[] body = payload.getBytes(StandardCharsets.US_ASCII);
        return ByteBuffer.allocate(8 + body.length).putInt(opcode).putInt(body.length).put(body).array();
    }
}
