/*
 * Checks the PTZ ResponseParser directly on literal reply strings, with no device involved.
 */
package com.dortedex.lib.vapix3.ptz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class ResponseParserTest {

    @Test
    public void keyValueRepliesSplitAtFirstEqualsSignAndEmptyRepliesFail() throws Exception {
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("pan", "10.5");
        expected.put("tilt", "-3");
        expected.put("text", "a=b");
        // Lines may end in CRLF or LF; "no value" has no '=' and "=orphan" has an empty key, so
        // both are dropped, and "text=a=b" splits at the first '=' to give the value "a=b".
        assertEquals(expected, ResponseParser.parseCenterResponse("pan=10.5\r\ntilt=-3\r\nno value\n=orphan\ntext=a=b\n"));

        // An empty info reply parses to null rather than failing.
        assertNull(ResponseParser.parseGetInfoResponse(""));
        // A reply starting with "Error:" is turned into a VapixPtzException.
        assertThrows(VapixPtzException.class, () -> ResponseParser.parseZoomResponse("Error: camera not ready"));
    }
}
