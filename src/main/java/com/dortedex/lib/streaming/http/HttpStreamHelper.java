/*
 * Handles frames whose NAL units carry 4-byte big-endian length prefixes. isHttpStreamingFrame
 * tests for that layout, and convertHttpNaluToRtspNalu rewrites it in place into start-code form.
 */
package com.dortedex.lib.streaming.http;

public class HttpStreamHelper {
    private static final int NALU_START_CODE_LENGTH = 4;
    static final byte[] NALU_START_CODE = {0x00, 0x00, 0x00, 0x01};

    public static boolean isHttpStreamingFrame(byte[] data) {
        if (data.length < NALU_START_CODE_LENGTH) {
            return false;
        }

        ByteReader reader = new ByteReader(data);
        try {
            // Returns true only if the length-prefixed units fill the array exactly; for example,
            // 00 00 00 02 AA BB ends at position 6. A length running past the end, or a trailing
            // fragment under 4 bytes, throws and gives false.
            while (reader.hasMoreData()) {
                int naluSize = reader.readUnsignedWord();
                reader.skipBytes(naluSize);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return false;
        }
        return data.length == reader.getPosition();
    }

    public static void convertHttpNaluToRtspNalu(byte[] rtspNalu) {
        ByteReader reader = new ByteReader(rtspNalu);
        while (reader.hasMoreData()) {
            int nalStartPos = reader.getPosition();
            int naluSize = reader.readUnsignedWord();
            // The start code is the same size as the length prefix, so it overwrites the prefix in
            // place without moving the payload. The length is read before it is overwritten.
            System.arraycopy(NALU_START_CODE, 0, rtspNalu, nalStartPos, NALU_START_CODE_LENGTH);
            reader.skipBytes(naluSize);
        }
    }

    static int parseUnsignedInt16(byte[] val, int pos){
        return (val[pos] & 0xFF) << 8 | (val[pos + 1] & 0xFF);
    }


}
