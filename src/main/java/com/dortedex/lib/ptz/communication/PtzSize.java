package com.dortedex.lib.ptz.communication;

/**
 * The size of the PTZ view, in pixels, that a PtzPoint lies in.
 */
public class PtzSize {

    private final int width;
    private final int height;

    public PtzSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
