/*
 * Immutable bundle of tile styling: the constructor fixes all six values and each getter only
 * returns its field, so one instance can be handed to every tile without copying.
 */
package com.dortedex.lib.multiview.stream;

/**
 * Colors of the multiview tiles, and how much a snapshot under a starting stream is dimmed.
 */
public class StreamViewColors {

    private final int itemBackgroundColor;
    private final int itemErrorTextColor;
    private final int itemNameTextColor;
    private final int itemProgressColor;
    private final int itemNameTextShadowColor;
    /**
     * Stored exactly as passed; nothing here checks that it lies in any range.
     */
    private final float snapshotAlpha;

    /**
     * The five color ints come first, in field order; since they share one type, swapping two
     * arguments still compiles, so callers must keep this order.
     */
    public StreamViewColors(int itemBackgroundColor, int itemErrorTextColor, int itemNameTextColor,
            int itemProgressColor, int itemNameTextShadowColor, float snapshotAlpha) {
        this.itemBackgroundColor = itemBackgroundColor;
        this.itemErrorTextColor = itemErrorTextColor;
        this.itemNameTextColor = itemNameTextColor;
        this.itemProgressColor = itemProgressColor;
        this.itemNameTextShadowColor = itemNameTextShadowColor;
        this.snapshotAlpha = snapshotAlpha;
    }

    public int getItemBackgroundColor() {
        return itemBackgroundColor;
    }

    public int getItemErrorTextColor() {
        return itemErrorTextColor;
    }

    public int getItemNameTextColor() {
        return itemNameTextColor;
    }

    public int getItemProgressColor() {
        return itemProgressColor;
    }

    public int getItemNameTextShadowColor() {
        return itemNameTextShadowColor;
    }

    public float getSnapshotAlpha() {
        return snapshotAlpha;
    }
}
