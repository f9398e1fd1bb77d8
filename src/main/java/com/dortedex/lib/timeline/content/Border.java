/*
 * Draws two full-width horizontal lines, one at the content top and one at the content bottom
 * reported by MetricsHelper, using a paint set up once in the constructor from the given colour
 * and stroke width.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Border {

    private Paint paint = new Paint();
    private int color;
    private float width;

    public Border(int color, float width) {
        this.color = color;
        this.width = width;

        setupPaint();
    }

    public void draw(Canvas canvas, MetricsHelper metricsHelper) {
        float startX = 0;
        float stopX = canvas.getWidth();
        float y = metricsHelper.getContentTop();
        canvas.drawLine(startX, y, stopX, y, paint);

        y = metricsHelper.getContentBottom();
        canvas.drawLine(startX, y, stopX, y, paint);
    }

    private void setupPaint() {
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }
}
