/*
 * Draws vertical tick lines with time labels at evenly spaced local-time multiples across the
 * canvas. Each draw picks a spacing from a table of candidate intervals and finds the first
 * multiple after the visible start. It then steps right one interval at a time, skipping ticks
 * whose label would cross a time boundary and fading labels that approach the centre marker's
 * text. The label strings drawn are collected for getLabels.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dortedex.lib.timeline.DateTimeUtil;
import com.dortedex.lib.timeline.TimeDefinition;
import com.dortedex.lib.timeline.TimelineMath;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TimeIntervalMarkers {

    private Paint labelPaint;
    private Paint linePaint;
    /**
     * Ordered from coarsest to finest; getTimeIntervalBetweenMarkers relies on this order to stop
     * at the first interval that fits.
     */
    private int[] timeResolutionArrayInMillis = {
            6 * 60 * 60 * 1000, // 6 hours
            4 * 60 * 60 * 1000, // 4 hours
            2 * 60 * 60 * 1000, // 2 hours
            60 * 60 * 1000, // 60 minutes
            1 * 30 * 60 * 1000, // 30 minutes
            15 * 60 * 1000, // 15 minutes
            10 * 60 * 1000, // 10 minutes
            5 * 60 * 1000, // 5 minutes
            2 * 60 * 1000, // 2 minutes
            60 * 1000, // 60 seconds
            30 * 1000, // 30 seconds
            20 * 1000, // 20 seconds
            10 * 1000, // 10 seconds
            5 * 1000 // 5 seconds
    };

    private List<String> labels = new ArrayList<String>();
    private TimeDefinition timeDefinition;
    private final int labelTextMargin;
    private MetricsHelper metricsHelper;

    public TimeIntervalMarkers(TimeDefinition timeDefinition, int textColor, int lineColor,
            MetricsHelper metricsHelper) {
        this.timeDefinition = timeDefinition;
        this.metricsHelper = metricsHelper;
        // Baseline of the tick labels, two label heights below the content top. It is read once,
        // so it reflects the content top at construction.
        this.labelTextMargin =
                metricsHelper.getContentTop()
                        + metricsHelper.TIME_LABEL_TEXT_HEIGHT
                        * 2;

        setupPaints(textColor, lineColor);
    }

    public void draw(Canvas canvas, float millisPerPixel) {
        int canvasWidth = canvas.getWidth();
        canvas.getHeight();

        labels.clear();

        // Get dynamic spacing depending on the time span visible.
        int timeIntervalBetweenMarkers =
                getTimeIntervalBetweenMarkers(canvasWidth, millisPerPixel);

        long centerTimeMillis = timeDefinition.getVisibleStartTimeMillis();
        // Milliseconds from the visible start to the next local-time multiple of the interval,
        // using the default time zone offset. E.g. 15-minute spacing at local 10:07 gives 900000 -
        // 420000 = 480000, so the first tick is 10:15. An exact multiple yields a full interval,
        // so no tick is drawn at x = 0.
        int centerTimeMillisMod =
                (int) (timeIntervalBetweenMarkers
                        - (TimeZone.getDefault().getOffset(centerTimeMillis) + centerTimeMillis)
                        % timeIntervalBetweenMarkers);
        float startX = centerTimeMillisMod / millisPerPixel;

        float pixelSpacingBetweenMarkers = timeIntervalBetweenMarkers / millisPerPixel;
        long timeInMillis = centerTimeMillis + centerTimeMillisMod;
        float stopX = canvasWidth;

        String label;
        int labelAlpha;
        float labelTextWidth;
        int labelHalfTimeWidth;

        label =
                DateTimeUtil.convertToTime(timeInMillis,
                        timeIntervalBetweenMarkers);
        labelTextWidth = labelPaint.measureText(label);
        // Half the label's pixel width expressed in milliseconds, used to test both label edges
        // against the time boundaries.
        labelHalfTimeWidth = (int) (labelTextWidth / 2 * millisPerPixel);

        int canvasWidthHalf = canvasWidth / 2;

        float interpolationLeftStart =
                canvasWidthHalf - CenterMarker.textWidthPx - labelTextWidth / 2;
        float interpolationLeftEnd =
                canvasWidthHalf - CenterMarker.textWidthPx / 2 - labelTextWidth / 2;
        float interpolationRightStart =
                canvasWidthHalf + CenterMarker.textWidthPx / 2 + labelTextWidth / 2;
        float interpolationRightEnd =
                canvasWidthHalf + CenterMarker.textWidthPx + labelTextWidth / 2;

        do {
            // In a do-while loop, continue still evaluates the loop condition, so this advance is
            // what moves past a skipped tick.
            if (timeDefinition.isOutOfBounds(timeInMillis + labelHalfTimeWidth)
                    || timeDefinition.isOutOfBounds(timeInMillis - labelHalfTimeWidth)) {
                startX += pixelSpacingBetweenMarkers;
                timeInMillis += timeIntervalBetweenMarkers;
                continue;
            }

            canvas.drawLine(startX, metricsHelper.getChildContentTop(), startX, metricsHelper.getChildContentBottom(),
                    linePaint);

            if (startX < canvasWidthHalf) {
                float interpolated =
                        TimelineMath.interpolate(startX, interpolationLeftStart,
                                interpolationLeftEnd);
                float alpha = TimelineMath.clamp(interpolated, 1, 0);

                // The left side inverts the value while the right side uses it as is, so the two
                // fade ranges mirror each other about the centre.
                alpha = 1 - alpha;
                labelAlpha = (int) (alpha * 255);

            } else {
                float interpolated =
                        TimelineMath.interpolate(startX, interpolationRightStart,
                                interpolationRightEnd);
                float alpha = TimelineMath.clamp(interpolated, 1, 0);

                labelAlpha = (int) (alpha * 255);
            }

            labelPaint.setAlpha(labelAlpha);
            label =
                    DateTimeUtil.convertToTime(timeInMillis,
                            timeIntervalBetweenMarkers);
            labels.add(label);
            canvas.drawText(label, startX, labelTextMargin, labelPaint);

            startX += pixelSpacingBetweenMarkers;
            timeInMillis += timeIntervalBetweenMarkers;
        } while (startX < stopX);
    }

    /**
     * Returns the live list, which the next draw clears and refills.
     */
    public List<String> getLabels() {
        return labels;
    }

    /**
     * Walks the table from coarsest to finest and stops at the first interval that fits at least
     * canvasWidth / MIN_PIXEL_MARKER_INTERVAL times into the visible span, using integer division.
     * That interval is kept only if its spacing reaches the pixel minimum; otherwise the previous,
     * coarser one is returned. E.g. 1080 px, a 300 px minimum and a 1-hour span: 15 minutes fits 4
     * times but spans only 270 px, so 30 minutes is chosen. If no interval fits, a third of the
     * span is used.
     */
    private int getTimeIntervalBetweenMarkers(int canvasWidth, float millisPerPixel) {
        int visibleTimeInMillis = timeDefinition.getVisibleTimeIntervalMillis();
        float minWidth = canvasWidth / metricsHelper.MIN_PIXEL_MARKER_INTERVAL;

        int prevInterval = timeResolutionArrayInMillis[0];
        float pixelDelta;

        for (int interval : timeResolutionArrayInMillis) {
            pixelDelta = interval / millisPerPixel;
            if (minWidth <= (visibleTimeInMillis / interval)) {
                /*
                 * Check if we are not passing below minimum interval between two
                 * closest, current interval, label; otherwise keep the previous one
                 */
                if (pixelDelta >= metricsHelper.MIN_PIXEL_MARKER_INTERVAL) {
                    return interval;
                }
                return prevInterval;
            }

            prevInterval = interval;
        }

        return visibleTimeInMillis / 3;
    }

    private void setupPaints(int textColor, int lineColor) {
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(metricsHelper.TIME_LABEL_TEXT_SIZE);
        labelPaint.setColor(textColor);

        linePaint = new Paint();
        linePaint.setColor(lineColor);
    }


}
