/*
 * Holds an immutable set of snapshot settings, an optional resolution and four overlay flags,
 * which RequestBuilder reads when it builds request parameters. The shorter constructors turn all
 * overlays off. The no-argument constructor also leaves the resolution null, so no resolution
 * parameter is sent.
 */
package com.dortedex.lib.vapix3.image;

import com.dortedex.lib.media.data.Resolution;

public class SnapshotOptions {

    /**
     * Null means the resolution parameter is left out of the request.
     */
    private final Resolution resolution;
    private final boolean showTextInTextOverlay;
    private final boolean showDateInTextOverlay;
    private final boolean showClockInTextOverlay;
    private final boolean showImageInOverlay;

    /**
     * The four flags follow the order text, date, clock, image; swapping two of these same-typed
     * arguments still compiles but changes which overlay is requested.
     */
    public SnapshotOptions(Resolution resolution, boolean showTextInTextOverlay,
            boolean showDateInTextOverlay, boolean showClockInTextOverlay,
            boolean showImageInTextOverlay) {
        this.resolution = resolution;
        this.showTextInTextOverlay = showTextInTextOverlay;
        this.showDateInTextOverlay = showDateInTextOverlay;
        this.showClockInTextOverlay = showClockInTextOverlay;
        this.showImageInOverlay = showImageInTextOverlay;
    }

    public SnapshotOptions(Resolution resolution) {
        this(resolution, false, false, false, false);
    }

    public SnapshotOptions() {
        this(null);
    }

    public Resolution getResolution() {
        return resolution;
    }

    public boolean isTextShownInTextOverlay() {
        return showTextInTextOverlay;
    }

    public boolean isDateShownInTextOverlay() {
        return showDateInTextOverlay;
    }

    public boolean isClockShownInTextOverlay() {
        return showClockInTextOverlay;
    }

    public boolean isImageShownInOverlay() {
        return showImageInOverlay;
    }
}
