package com.dortedex.lib.remoteaccess.turn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.ice4j.attribute.Attribute;
import org.ice4j.attribute.MessageIntegrityAttribute;
import org.ice4j.attribute.NonceAttribute;
import org.ice4j.attribute.UsernameAttribute;
import org.ice4j.message.Message;
import org.junit.Test;

public class RequestHelperTest {

    @Test
    public void signsTurnRequestsWithTheLongTermKey() throws Exception {
        byte[] realm = "relay.example".getBytes(StandardCharsets.US_ASCII);
        byte[] nonce = "n0nce".getBytes(StandardCharsets.US_ASCII);
        IntegrityData integrityData = new IntegrityData("user", "pass", realm, nonce);

        byte[] allocate = RequestHelper.createAllocateRequest(integrityData);
        Message message = Message.decode(allocate, 0, allocate.length);
        assertEquals(Message.ALLOCATE_REQUEST, message.getMessageType());
        assertArrayEquals("user".getBytes(StandardCharsets.US_ASCII),
                ((UsernameAttribute) message.getAttribute(Attribute.USERNAME)).getUsername());
        assertArrayEquals(nonce, ((NonceAttribute) message.getAttribute(Attribute.NONCE)).getNonce());

        // RFC 5389 15.4: HMAC-SHA1 over the message up to the attribute, keyed with MD5(user:realm:pass).
        byte[] key = MessageDigest.getInstance("MD5").digest("user:relay.example:pass".getBytes(StandardCharsets.US_ASCII));
        byte[] expected = MessageIntegrityAttribute.calculateHmacSha1(allocate, 0, allocate.length - 24, key);
        assertArrayEquals(expected,
                ((MessageIntegrityAttribute) message.getAttribute(Attribute.MESSAGE_INTEGRITY)).getHmacSha1Content());

        // The first allocate of a session carries no credentials and is not signed.
        byte[] empty = RequestHelper.createEmptyAllocateRequest();
        assertNull(Message.decode(empty, 0, empty.length).getAttribute(Attribute.MESSAGE_INTEGRITY));
    }
}
