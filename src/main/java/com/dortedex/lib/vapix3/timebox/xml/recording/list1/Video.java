package com.dortedex.lib.vapix3.timebox.xml.recording.list1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The video element of a recording, e.g.
 * {@code <video mimetype="video/x-h264" width="1920" height="1080" framerate="30:1"/>}. The frame
 * rate is kept as sent: "n" or "numerator:denominator".
 */
@Root(name = "video", strict = false)
public class Video {

    @Attribute(name = "mimetype", required = false)
    private String mimetype;

    @Attribute(name = "width", required = false)
    private int width;

    @Attribute(name = "height", required = false)
    private int height;

    @Attribute(name = "framerate", required = false)
    private String framerate;

    public String getMimetype() {
        return mimetype;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFramerate() {
        return framerate;
    }
}
