/*
 * Base for configuration requests: each subclass builds its payload and frames it with
 * toByteArray(byte, byte[]).
 */
package com.dortedex.lib.remoteaccess.acap.setup;

import com.dortedex.lib.security.ByteUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class RemoteAccessRequest {
    public static final int ACAP_PROTOCOL_REQUEST_PADDING = 4;

    public abstract byte[] toByteArray() throws IOException, AcapConfigurationException;

    public byte[] toByteArray(byte requestCode, byte[] payload) throws IOException {
        // The byte code is widened to a big-endian int, so code 2 with a 5-byte payload gives 00
        // 00 00 02, 00 00 00 05 and then the payload, 13 bytes in all.
        byte[] opCode = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(requestCode).array();
        byte[] payloadLength = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(payload.length).array();
        return ByteUtils.appendByteArrays(opCode, payloadLength, payload);
    }
}
