/*
 * Converts dp values to pixels and works out the vertical layout bands shared by the timeline
 * drawers. The constants are fixed at construction from the density. The band positions stay zero
 * until updateMetrics is called with the canvas height, and must be refreshed whenever that height
 * changes.
 */
package com.dortedex.lib.timeline.content;

public class MetricsHelper {

    private final float GOLDEN_RATIO = 0.618034f;

    private final float DENSITY;
    private final int SPACE_BOTTOM;

    public final int TIME_LABEL_TEXT_SIZE;
    public final int TIME_LABEL_TEXT_HEIGHT;
    public final int LABEL_TO_LINE_MARGIN;

    private final int MIN_CHILD_TOP;
    private final int MIN_CHILD_HEIGHT;

    public final int MIN_PIXEL_MARKER_INTERVAL;

    private int contentBottom = 0;
    private int contentTop = 0;
    private int childContentTop = 0;
    private int childContentBottom = 0;
    private int goldenChildContentTop = 0;
    private int goldenChildContentBottom = 0;
    private int goldenChildContentHeight = 0;

    /**
     * MetricsHelper is used to make conversion between dp and px. Moreover It is responsible for
     * calculating bounds of each view.
     */
    public MetricsHelper(float density, int spaceBottom) {
        this.DENSITY = density;
        this.SPACE_BOTTOM = spaceBottom;

        TIME_LABEL_TEXT_SIZE = dp(12);
        TIME_LABEL_TEXT_HEIGHT = dp(14);
        LABEL_TO_LINE_MARGIN = dp(6);
        // Leaves room for two stacked label lines plus a margin; the child content starts below
        // it.
        MIN_CHILD_TOP = TIME_LABEL_TEXT_HEIGHT * 2 + LABEL_TO_LINE_MARGIN;
        MIN_CHILD_HEIGHT = dp(10);
        MIN_PIXEL_MARKER_INTERVAL = dp(100);

    }

    public int dp(int pixels) {
        // Rounds to the nearest pixel; e.g. density 2.625 gives dp(12) = round(31.5) = 32 and
        // dp(14) = 37.
        return Math.round(DENSITY * pixels);
    }


    public int getContentTop() {
        return contentTop;
    }

    public int getContentBottom() {
        return this.contentBottom;
    }

    public int getChildContentTop() {
        return this.childContentTop;
    }

    public int getGoldenChildContentTop() {
        return this.goldenChildContentTop;
    }

    public int getChildContentBottom() {
        return childContentBottom;
    }

    public int getGoldenChildContentBottom() {
        return this.goldenChildContentBottom;
    }

    public int getGoldenChildContentHeight() {
        return goldenChildContentHeight;
    }

    public void updateMetrics(int canvasHeight) {
        contentTop = 0;
        // The lower bound keeps at least MIN_CHILD_HEIGHT of child area even on a very short
        // canvas.
        contentBottom = Math.max(canvasHeight - SPACE_BOTTOM, contentTop + MIN_CHILD_TOP
                + MIN_CHILD_HEIGHT);

        childContentTop = MIN_CHILD_TOP;
        childContentBottom = contentBottom;


        int childContentHeight = Math.max(childContentBottom - childContentTop, MIN_CHILD_HEIGHT);
        this.goldenChildContentHeight = childContentHeight;

        // The golden band is the middle 61.8% of the child area, with a 19.1% margin above it, so
        // it ends at 80.9%. E.g. height 310 from top 90 gives top 90 + 59 = 149 and bottom 90 +
        // round(155 + 95.8) = 341.
        float goldTopMargin = this.goldenChildContentHeight * (1 - GOLDEN_RATIO) / 2;
        goldenChildContentTop = this.childContentTop + Math.round(goldTopMargin);

        float goldenBottomMargin = (this.goldenChildContentHeight / 2)
                + (this.goldenChildContentHeight * GOLDEN_RATIO) / 2;
        goldenChildContentBottom = this.childContentTop + Math.round(goldenBottomMargin);
    }
}
