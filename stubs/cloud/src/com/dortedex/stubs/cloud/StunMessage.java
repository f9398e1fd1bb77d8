// Stand-in helper for the TURN relay stand-in: reads and writes STUN messages (RFC 5389 framing, long-term credential MESSAGE-INTEGRITY, XOR addresses).
package com.dortedex.stubs.cloud;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class StunMessage {

    static final int MAGIC_COOKIE = 0x2112A442;
    static final int HEADER_LENGTH = 20;

    // Methods (RFC 5389, 5766, 6062)
    static final int BINDING = 0x001;
    static final int ALLOCATE = 0x003;
    static final int REFRESH = 0x004;
    static final int CONNECT = 0x00A;
    static final int CONNECTION_BIND = 0x00B;

    // Classes
    static final int REQUEST = 0x000;
    static final int SUCCESS = 0x100;
    static final int ERROR = 0x110;

    // Attributes
    static final int USERNAME = 0x0006;
    static final int MESSAGE_INTEGRITY = 0x0008;
    static final int ERROR_CODE = 0x0009;
    static final int LIFETIME = 0x000D;
    static final int XOR_PEER_ADDRESS = 0x0012;
    static final int REALM = 0x0014;
    static final int NONCE = 0x0015;
    static final int XOR_RELAYED_ADDRESS = 0x0016;
    static final int REQUESTED_TRANSPORT = 0x0019;
    static final int XOR_MAPPED_ADDRESS = 0x0020;
    static final int CONNECTION_ID = 0x002A;
    static final int SOFTWARE = 0x8022;

    final int type;
    final byte[] transactionId;
    private final List<int[]> attributeOffsets = new ArrayList<>();
    private final List<Integer> attributeTypes = new ArrayList<>();
    private final List<byte[]> attributeValues = new ArrayList<>();
    /** The message as received, kept to check MESSAGE-INTEGRITY. */
    private byte[] raw;

    StunMessage(int type, byte[] transactionId) {
        this.type = type;
        this.transactionId = transactionId;
    }

    /**
     * Masking out the class bits leaves the method bits where they are, without joining them back
     * up. The result equals the method number only for methods below 0x010, which covers all those
     * listed above. RFC 5389 splits larger method numbers around the class bits.
     */
    int method() {
        return type & ~0x110;
    }

    int messageClass() {
        return type & 0x110;
    }

    /** Reads one whole message; null at a clean end of stream. Throws if the bytes are not STUN. */
    static StunMessage read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] header = new byte[HEADER_LENGTH];
        int first = data.read();
        if (first < 0) {
            return null;
        }
        header[0] = (byte) first;
        data.readFully(header, 1, HEADER_LENGTH - 1);
        ByteBuffer buffer = ByteBuffer.wrap(header);
        int type = buffer.getShort() & 0xFFFF;
        int length = buffer.getShort() & 0xFFFF;
        if ((type & 0xC000) != 0 || buffer.getInt() != MAGIC_COOKIE || length % 4 != 0) {
            throw new IOException("Not a STUN message");
        }
        byte[] raw = Arrays.copyOf(header, HEADER_LENGTH + length);
        data.readFully(raw, HEADER_LENGTH, length);

        StunMessage message = new StunMessage(type, Arrays.copyOfRange(header, 8, HEADER_LENGTH));
        message.raw = raw;
        int offset = HEADER_LENGTH;
        while (offset + 4 <= raw.length) {
            int attributeType = ((raw[offset] & 0xFF) << 8) | (raw[offset + 1] & 0xFF);
            int attributeLength = ((raw[offset + 2] & 0xFF) << 8) | (raw[offset + 3] & 0xFF);
            if (offset + 4 + attributeLength > raw.length) {
                throw new IOException("Truncated STUN attribute");
            }
            message.attributeOffsets.add(new int[] {attributeType, offset});
            // Attributes that follow MESSAGE-INTEGRITY are kept and returned by get like any
            // other. RFC 5389 instead has agents ignore everything after it except FINGERPRINT.
            message.put(attributeType, Arrays.copyOfRange(raw, offset + 4, offset + 4 + attributeLength));
            offset += 4 + ((attributeLength + 3) & ~3);
        }
        return message;
    }

    StunMessage put(int attributeType, byte[] value) {
        attributeTypes.add(attributeType);
        attributeValues.add(value);
        return this;
    }

    StunMessage putInt(int attributeType, int value) {
        return put(attributeType, ByteBuffer.allocate(4).putInt(value).array());
    }

    StunMessage putText(int attributeType, String value) {
        return put(attributeType, value.getBytes(StandardCharsets.UTF_8));
    }

    /** XOR-MAPPED-ADDRESS style value for an IPv4 address (RFC 5389 section 15.2). */
    StunMessage putXorAddress(int attributeType, InetSocketAddress address) {
        // Only the IPv4 form is written: family 0x01, with the address XORed with the magic
        // cookie. RFC 5389 also defines family 0x02 for IPv6, whose 16 bytes are XORed with the
        // cookie followed by the transaction ID.
        byte[] ip = address.getAddress().getAddress();
        ByteBuffer value = ByteBuffer.allocate(8);
        value.put((byte) 0).put((byte) 1);
        value.putShort((short) (address.getPort() ^ (MAGIC_COOKIE >>> 16)));
        value.putInt(ByteBuffer.wrap(ip).getInt() ^ MAGIC_COOKIE);
        return put(attributeType, value.array());
    }

    StunMessage putError(int code, String reason) {
        byte[] text = reason.getBytes(StandardCharsets.UTF_8);
        ByteBuffer value = ByteBuffer.allocate(4 + text.length);
        value.putShort((short) 0).put((byte) (code / 100)).put((byte) (code % 100)).put(text);
        return put(ERROR_CODE, value.array());
    }

    byte[] get(int attributeType) {
        int index = attributeTypes.indexOf(attributeType);
        return index < 0 ? null : attributeValues.get(index);
    }

    String getText(int attributeType) {
        byte[] value = get(attributeType);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    Integer getInt(int attributeType) {
        byte[] value = get(attributeType);
        return value == null || value.length < 4 ? null : ByteBuffer.wrap(value).getInt();
    }

    InetSocketAddress getXorAddress(int attributeType) throws IOException {
        byte[] value = get(attributeType);
        // An IPv6 value (family 0x02, 20 bytes) gives null here, where RFC 5389 decodes it with
        // the cookie and transaction ID.
        if (value == null || value.length != 8 || value[1] != 1) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(value, 2, 6);
        int port = (buffer.getShort() & 0xFFFF) ^ (MAGIC_COOKIE >>> 16);
        int ip = buffer.getInt() ^ MAGIC_COOKIE;
        return new InetSocketAddress(InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(ip).array()), port);
    }

    /**
     * True when MESSAGE-INTEGRITY is the HMAC-SHA1, keyed with the long-term key, over the message
     * up to that attribute with the header length counting up to its end.
     */
    boolean hasValidIntegrity(byte[] key) throws GeneralSecurityException {
        for (int[] attribute : attributeOffsets) {
            if (attribute[0] != MESSAGE_INTEGRITY) {
                continue;
            }
            int offset = attribute[1];
            byte[] signed = Arrays.copyOf(raw, offset);
            int length = offset + 24 - HEADER_LENGTH;
            signed[2] = (byte) (length >>> 8);
            signed[3] = (byte) length;
            byte[] expected = hmacSha1(key, signed);
            return MessageDigest.isEqual(expected, Arrays.copyOfRange(raw, offset + 4, offset + 24));
        }
        return false;
    }

    /** Encodes the message; with a key, MESSAGE-INTEGRITY is appended last. */
    byte[] encode(byte[] integrityKey) throws GeneralSecurityException {
        int attributesLength = 0;
        for (byte[] value : attributeValues) {
            attributesLength += 4 + ((value.length + 3) & ~3);
        }
        int total = HEADER_LENGTH + attributesLength + (integrityKey != null ? 24 : 0);
        ByteBuffer out = ByteBuffer.allocate(total);
        out.putShort((short) type).putShort((short) (total - HEADER_LENGTH)).putInt(MAGIC_COOKIE).put(transactionId);
        for (int i = 0; i < attributeValues.size(); i++) {
            byte[] value = attributeValues.get(i);
            out.putShort(attributeTypes.get(i).shortValue()).putShort((short) value.length).put(value);
            out.position(out.position() + (((value.length + 3) & ~3) - value.length));
        }
        if (integrityKey != null) {
            byte[] mac = hmacSha1(integrityKey, Arrays.copyOf(out.array(), out.position()));
            out.putShort((short) MESSAGE_INTEGRITY).putShort((short) 20).put(mac);
        }
        return out.array();
    }

    /** Long-term credential key: MD5(username ":" realm ":" password). */
    static byte[] longTermKey(String username, String realm, String password) throws GeneralSecurityException {
        // The password is hashed as given. RFC 5389 runs it through SASLprep first, so the two
        // keys differ only for passwords that SASLprep would change.
        return MessageDigest.getInstance("MD5")
                .digest((username + ":" + realm + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] hmacSha1(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(data);
    }
}
