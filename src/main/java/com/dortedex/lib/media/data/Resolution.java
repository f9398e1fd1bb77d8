package com.dortedex.lib.media.data;

/**
 * A width and height in pixels. A value object: equal sizes are equal and hash alike, and
 * toString gives the "640x400" form VAPIX uses.
 */
public class Resolution {

    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @param widthAndHeight {width, height}
     */
    public Resolution(int[] widthAndHeight) {
        this(widthAndHeight[0], widthAndHeight[1]);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelCount() {
        return width * height;
    }

    public AspectRatio getAspectRatio() {
        return AspectRatio.calculate(width, height);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Resolution)) return false;
        Resolution that = (Resolution) o;
        return width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
