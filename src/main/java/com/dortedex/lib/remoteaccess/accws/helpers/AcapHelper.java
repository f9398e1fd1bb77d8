package com.dortedex.lib.remoteaccess.accws.helpers;

import com.dortedex.lib.security.ByteUtils;

import java.nio.ByteBuffer;

public class AcapHelper {
    public static final int ACAP_HEADER_LENGTH = 4;
    public static final int OPERATION_WEB_DATA = 1;
    public static final int OPERATION_END_OF_TRANSMISSION = 3;
    public static final int OPERATION_INIT_P2P = 2;
    public static final int END_OF_STREAM = -1;
    public static final byte[] END_OF_TRANSMISSION = new byte[] {0,3,0,0};
    public static final byte[] END_OF_REQUEST = new byte[] {0,1,0,0};

    public static String headerToString(byte[] header) {
        return ByteUtils.unsigned(header[0]) + " " + ByteUtils.unsigned(header[1]) + " " +
                ByteUtils.unsigned(header[2]) + " " + ByteUtils.unsigned(header[3]);
    }

    public static int getLength(byte[] header) {
        // The length is big-endian in bytes 2 and 3, giving a range of 0 to 65535. Example: bytes
        // 0 1 1 44 give 1*256+44 = 300.
        return ByteUtils.unsigned(header[2]) * 256 + ByteUtils.unsigned(header[3]);
    }

    public static int getOperation(byte[] header) {
        // The operation is big-endian in bytes 0 and 1. Example: 0 3 gives 3, end of transmission.
        return ByteUtils.unsigned(header[0]) * 256 + ByteUtils.unsigned(header[1]);
    }

    /**
     * Writes a big endian encoded web data header
     * byte[0] => Operation high byte => 0
     * byte[1] => Operation low byte => 1
     * byte[2] => ACAP length high byte
     * byte[3] => ACAP length low byte
     */
    public static void setHeaderWebData(byte[] buffer, int acapDataLength) {
        byte[] acapDataLengthAray = ByteBuffer.allocate(4).putInt(acapDataLength).array();
        buffer[0] = 0;
        buffer[1] = 1;
        // ByteBuffer is big-endian, so only the low two bytes are kept. Example: 300 gives
        // {0,0,1,44}, and 1 and 44 are written. Lengths above 65535 lose their high bits.
        buffer[2] = acapDataLengthAray[2];
        buffer[3] = acapDataLengthAray[3];
    }

    /**
     * End of request is signaled with operation 1 and ACAP length 0.
     */
    public static void setHeaderEndOfRequest(byte[] buffer) {
        buffer[0] = 0;
        buffer[1] = 1;
        buffer[2] = 0;
        buffer[3] = 0;
    }
}
