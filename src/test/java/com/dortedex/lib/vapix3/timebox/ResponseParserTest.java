/*
 * Checks the timebox ResponseParser on literal recording-list XML. A helper encodes each string as
 * UTF-8 bytes, as the parser expects. The cases cover a full ongoing recording, a recording
 * without video, an empty list and two malformed replies that must be rejected.
 */
package com.dortedex.lib.vapix3.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class ResponseParserTest {

    private static List<Recording> parse(String xml) throws InvalidServerResponseVapixException {
        return ResponseParser.parseEventListXml(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsOngoingAndVideolessRecordingsAndRejectsRepliesWithoutRecordingList() throws Exception {
        // The first recording is ongoing, with an empty stoptime plus video and audio elements;
        // the second has only an id and times.
        List<Recording> recordings = parse("<root><recordings totalnumberofrecordings=\"2\" numberofrecordings=\"2\">"
                + "<recording diskid=\"SD_DISK\" recordingid=\"r1\" starttime=\"2024-05-01T10:14:20.363170Z\" stoptime=\"\""
                + " recordingstatus=\"recording\"><video mimetype=\"video/x-h265\" width=\"1920\" height=\"1080\""
                + " framerate=\"30000:1001\" resolution=\"1920x1080\"/><audio mimetype=\"audio/mpeg4-generic\"/></recording>"
                + "<recording recordingid=\"r2\" starttime=\"2024-05-01T09:00:00Z\" stoptime=\"2024-05-01T09:01:00Z\"/>"
                + "</recordings></root>");
        assertEquals(2, recordings.size());
        // An ongoing recording keeps its stoptime as an empty string rather than null.
        assertEquals("", recordings.get(0).getStopTime());
        assertEquals(1080, recordings.get(0).getVideo().getHeight());
        // The frame rate stays the raw ratio string and is not turned into a number.
        assertEquals("30000:1001", recordings.get(0).getVideo().getFramerate());
        // A recording without a video element yields null for getVideo.
        assertNull(recordings.get(1).getVideo());

        // A list element with zero recordings gives an empty list, not an error.
        assertTrue(parse("<root><recordings totalnumberofrecordings=\"0\" numberofrecordings=\"0\"/></root>").isEmpty());
        // A reply without any recordings element is rejected.
        assertThrows(InvalidServerResponseVapixException.class, () -> parse("<root/>"));
        // A recordings element and recording that carry none of their attributes are also rejected
        // with InvalidServerResponseVapixException.
        assertThrows(InvalidServerResponseVapixException.class, () -> parse("<root><recordings><recording/></recordings></root>"));
    }
}
