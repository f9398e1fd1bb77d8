/*
 * Fills the content band with a solid colour, narrowing it so the fill stops at a time boundary
 * when either visible edge lies out of bounds.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dortedex.lib.timeline.TimeDefinition;

public class ContentArea {

    private Paint fillPaint = new Paint();

    public ContentArea(int color) {
        fillPaint.setColor(color);
    }

    public void draw(Canvas canvas, MetricsHelper metricsHelper, TimeDefinition timeDefinition, float millisPerPixel) {
        // Calc bounds
        float startX = 0;
        float stopX = canvas.getWidth();
        float y1 = metricsHelper.getContentTop();
        float y2 = metricsHelper.getContentBottom();
        long centerTimeMillis = timeDefinition.getVisibleStartTimeMillis();

        // Adjust bounds to time boundaries
        if(timeDefinition.isOutOfBounds(timeDefinition.getVisibleEndTimeMillis())) {
            // Pixel x of a time is its distance from the visible start divided by millisPerPixel;
            // e.g. a boundary 300000 ms after the start at 1000 ms per pixel gives x = 300.
            stopX = Math.round((timeDefinition.getEndTimeBoundaryMillis() - centerTimeMillis) / millisPerPixel);
        }

        if(timeDefinition.isOutOfBounds(timeDefinition.getVisibleStartTimeMillis())) {
            startX = Math.round((timeDefinition.getStartTimeBoundaryMillis() - centerTimeMillis) / millisPerPixel);
        }

        // Draw content-area background
        canvas.drawRect(startX, y1, stopX, y2, fillPaint);
    }
}
