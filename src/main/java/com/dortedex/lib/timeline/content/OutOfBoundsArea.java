/*
 * Paints gradient panels over the parts of the visible range that lie outside the time boundaries.
 * One runs from the left edge to the start boundary and one from the end boundary to the right
 * edge, each spanning the content band. Both gradients put the start colour at the outer canvas
 * edge and blend toward the end colour on the inner side.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import com.dortedex.lib.timeline.TimeDefinition;

public class OutOfBoundsArea {

    private GradientDrawable leftGradientDrawable;
    private GradientDrawable rightGradientDrawable;
    private Paint framePaint = new Paint();

    private int color;
    private int backgroundColor;
    private MetricsHelper metricsHelper;

    public OutOfBoundsArea(int startColor, int endColor, MetricsHelper metricsHelper) {
        this.color = startColor;
        this.backgroundColor = endColor;
        this.metricsHelper = metricsHelper;

        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.GRAY);

        setupGradients();
    }

    /**
     * Responsible for drawing out of bounds area.
     */
    public void draw(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel) {
        // Calc vertical bounds
        int y1 = metricsHelper.getContentTop();
        int y2 = metricsHelper.getContentBottom();
        long centerTimeMillis = timeDefinition.getVisibleStartTimeMillis();

        // Adjust left bound
        if(timeDefinition.isOutOfBounds(centerTimeMillis)) {
            // Positions are measured from the visible start, so the start boundary's x is its
            // offset in milliseconds divided by millisPerPixel.
            float stopX = (timeDefinition.getStartTimeBoundaryMillis() - centerTimeMillis) / millisPerPixel;
            leftGradientDrawable.setBounds(0, y1, Math.round(stopX), y2);
            leftGradientDrawable.draw(canvas);
        }

        // Adjust right bound
        if(timeDefinition.isOutOfBounds(timeDefinition.getVisibleEndTimeMillis())) {
            float startX = (timeDefinition.getEndTimeBoundaryMillis() - centerTimeMillis)
                    / millisPerPixel;
            // The panel reaches the canvas width, covering everything to the right of the end
            // boundary.
            rightGradientDrawable.setBounds(Math.round(startX), y1, canvas.getWidth(), y2);
            rightGradientDrawable.draw(canvas);
        }
    }

    private void setupGradients() {
        int[] colors = new int[] {
                this.color,
                this.backgroundColor
        };

        /* Gradient */
        leftGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        // RIGHT_LEFT mirrors the left gradient, so the first colour sits at the canvas edge on
        // this side too.
        rightGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
    }
}
