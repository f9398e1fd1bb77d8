package com.dortedex.lib.ptz.communication.commands;

import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzSize;

/**
 * Turns the camera so that the point of the view becomes the center of the image.
 */
public class PtzCenterCommand {

    private static final String TYPE = "center";

    private final PtzPoint point;
    private final PtzSize size;

    public PtzCenterCommand(PtzPoint point, PtzSize size) {
        this.point = point;
        this.size = size;
    }

    public String getType() {
        return TYPE;
    }

    public PtzPoint getPoint() {
        return point;
    }

    public PtzSize getSize() {
        return size;
    }
}
