package com.dortedex.lib.vapix3.timebox.xml.recording.list1;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root of a record/list.cgi reply: {@code <root><recordings ...><recording .../>...</recordings></root>}.
 * Unknown attributes and elements are ignored.
 */
@Root(name = "root", strict = false)
public class RecordingList {

    @Element(name = "recordings", required = false)
    private Recordings recordings;

    /**
     * Null when the reply has no recordings element.
     */
    public Recordings getRecordings() {
        return recordings;
    }
}
