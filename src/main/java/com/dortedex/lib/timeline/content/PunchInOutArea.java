/*
 * Shades the timeline outside the punch-in to punch-out span: one rectangle runs from the left
 * edge to punch-in and one from punch-out to the right edge, leaving the span between them
 * unpainted.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dortedex.lib.timeline.TimeDefinition;

public class PunchInOutArea {

    private Paint punchInOutPaint = new Paint();

    public PunchInOutArea(int color) {
        punchInOutPaint.setColor(color);
    }

    public void draw(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel, MetricsHelper metricsHelper) {
        long leftCornerTimeMillis = timeDefinition.getVisibleStartTimeMillis();
        float startX;
        float stopX;
        float y1 = metricsHelper.getContentTop();
        float y2 = metricsHelper.getContentBottom();

        //  Draw PUNCHIN - PUNCHOUT BG
        //draw from left to punch in
        startX = 0;
        // Offset from the visible start converted to pixels; e.g. a punch-in 60000 ms after the
        // start at 2000 ms per pixel ends the rectangle at x = 30.
        stopX =
                (timeDefinition.getPunchInTimeMillis() - leftCornerTimeMillis)
                        / millisPerPixel;
        canvas.drawRect(startX, y1,
                stopX, y2,
                punchInOutPaint);
        //draw from punch out to right
        startX = (timeDefinition.getPunchOutTimeMillis() - leftCornerTimeMillis)
                / millisPerPixel;
        stopX = canvas.getWidth();
        canvas.drawRect(startX, y1,
                stopX, y2,
                punchInOutPaint);
    }
}
