package com.dortedex.lib.vapix3.timebox.xml.recording.list1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One recording of a record/list.cgi reply. Times are RFC 3339 UTC strings such as
 * "2024-05-01T10:14:20.363170Z"; the stop time is empty while a recording is still running.
 */
@Root(name = "recording", strict = false)
public class Recording {

    @Attribute(name = "recordingid")
    private String recordingId;

    @Attribute(name = "diskid", required = false)
    private String diskId;

    @Attribute(name = "starttime", required = false)
    private String startTime;

    @Attribute(name = "stoptime", required = false)
    private String stopTime;

    @Attribute(name = "eventid", required = false)
    private String eventId;

    /**
     * Null for a recording without video.
     */
    @Element(name = "video", required = false)
    private Video video;

    public String getRecordingId() {
        return recordingId;
    }

    public String getDiskId() {
        return diskId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getEventId() {
        return eventId;
    }

    public Video getVideo() {
        return video;
    }
}
