package com.dortedex.lib.ptz.communication.commands;

/**
 * Zooms relative to the current zoom: a positive scale zooms in, a negative one out.
 */
public class PtzZoomCommand {

    private static final String TYPE = "zoom";

    private final float scale;

    public PtzZoomCommand(float scale) {
        this.scale = scale;
    }

    public String getType() {
        return TYPE;
    }

    public float getScale() {
        return scale;
    }
}
