/*
 * Tests HttpStreamHelper and HttpStreamConverter on small hand-built H.264 byte arrays. It checks
 * that length-prefixed frames are detected and rewritten in place to start codes. It also checks
 * that a decoder configuration record becomes start-code-delimited data.
 */
package com.dortedex.lib.streaming.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HttpStreamHelperTest {

    @Test
    public void rewritesLengthPrefixedNalUnitsToStartCodes() {
        // There are two units, with lengths 2 and 3, so 4+2+4+3 = 13 bytes, which is exactly the
        // array length.
        byte[] frame = {0, 0, 0, 2, 0x65, 0x11, 0, 0, 0, 3, 0x41, 0x22, 0x33};
        assertTrue(HttpStreamHelper.isHttpStreamingFrame(frame));
        // Nothing is returned; each four-byte length is overwritten with 0, 0, 0, 1 in the same
        // array.
        HttpStreamHelper.convertHttpNaluToRtspNalu(frame);
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x65, 0x11, 0, 0, 0, 1, 0x41, 0x22, 0x33}, frame);

        // Annex-B data, or lengths that do not end at the array end, are not length-prefixed.
        assertFalse(HttpStreamHelper.isHttpStreamingFrame(new byte[]{0, 0, 0, 1, 0x65, 0x11, 0x22}));
        // Length 5 needs 4+5 = 9 bytes, but only 6 exist.
        assertFalse(HttpStreamHelper.isHttpStreamingFrame(new byte[]{0, 0, 0, 5, 0x65, 0x11}));
    }

    @Test
    public void convertsAvcDecoderConfigurationRecordToStartCodes() {
        // Each byte run after a two-byte length (3, then 2) comes out behind a four-byte start
        // code.
        byte[] avcc = {1, 0x42, (byte) 0xc0, 0x1e, (byte) 0xff, (byte) 0xe1, 0, 3, 0x67, 0x42, 0x1e,
                1, 0, 2, 0x68, (byte) 0xce};
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce},
                HttpStreamConverter.attemptConvertVideoExtraData("h264", avcc));
    }
}
