package com.dortedex.lib.vapix3.timebox.xml.recording.list1;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The recordings element: its recording children, in reply order.
 */
@Root(name = "recordings", strict = false)
public class Recordings {

    /**
     * Stays an empty list when the element has no recording children.
     */
    @ElementList(entry = "recording", inline = true, required = false)
    private List<Recording> recordingList = new ArrayList<>();

    public List<Recording> getRecordingList() {
        return recordingList;
    }
}
