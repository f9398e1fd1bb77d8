/*
 * Draws the fixed marker at the horizontal centre of the canvas: a vertical line through the child
 * content area, the date of the centre timestamp, and the bold time below it. The constructor
 * builds the paints and then measures both labels. It stores the wider width in a static field
 * that TimeIntervalMarkers reads to fade its own labels near the centre, so a CenterMarker must be
 * constructed before those markers draw.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dortedex.lib.timeline.DateTimeUtil;
import com.dortedex.lib.timeline.TimeDefinition;

public class CenterMarker {

    /**
     * Shared across instances. It holds Integer.MIN_VALUE until a constructor runs, and afterwards
     * the width of the most recently measured centre labels.
     */
    static public int textWidthPx = Integer.MIN_VALUE;

    private Paint backgroundPaint = new Paint();
    private Paint dateLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    private Paint timeLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    private Paint linePaint = new Paint();
    private int halfCanvasWidth;
    private MetricsHelper metricsHelper;

    public CenterMarker(TimeDefinition timeDefinition, int textColor, int backgroundColor,
            int lineColor, MetricsHelper metricsHelper, int halfCanvasWidth) {
        this.metricsHelper = metricsHelper;
        // Fixed at construction, so the marker does not follow a later change in canvas width.
        this.halfCanvasWidth = halfCanvasWidth;

        setupPaints(textColor, backgroundColor, lineColor);
        // Must follow setupPaints, because the measurement uses the text sizes set there.
        setupBackgroundWidth(timeDefinition);
    }

    public void draw(Canvas canvas, TimeDefinition timeDefinition) {
        float y = metricsHelper.getContentTop();

        float contentBottom = metricsHelper.getChildContentBottom();
        // The date baseline sits one label height below the content top, and drawTime puts the
        // time one further label height down, so the two labels stack without overlapping.
        float dateBaseLine = y + metricsHelper.TIME_LABEL_TEXT_HEIGHT;

        drawCenterLine(canvas, metricsHelper.getChildContentTop(), contentBottom);
        drawDate(canvas, timeDefinition, y, dateBaseLine);
        drawTime(canvas, timeDefinition, y, dateBaseLine);
    }

    private void drawCenterLine(Canvas canvas, float contentTop, float contentBottom) {
        canvas.drawLine(halfCanvasWidth, contentTop, halfCanvasWidth, contentBottom, linePaint);
    }

    private void drawDate(Canvas canvas, TimeDefinition timeDefinition, float y, float dateBaseLine) {
        canvas.drawText(DateTimeUtil.convertToDate(timeDefinition.getCenterTimeMillis()),
                halfCanvasWidth,
                dateBaseLine,
                dateLabelPaint);
    }

    private void drawTime(Canvas canvas, TimeDefinition timeDefinition, float y, float dateBaseLine) {
        canvas.drawText(DateTimeUtil.convertToTime(timeDefinition.getCenterTimeMillis()),
                halfCanvasWidth,
                dateBaseLine + metricsHelper.TIME_LABEL_TEXT_HEIGHT, //date above + date time label space
                timeLabelPaint);
    }


    private void setupPaints(int textColor, int backgroundColor, int centerLineColor) {
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);

        // Centre alignment makes the x passed to drawText the middle of the label, so
        // halfCanvasWidth centres it on the line.
        dateLabelPaint.setTextAlign(Paint.Align.CENTER);
        dateLabelPaint.setTextSize(metricsHelper.TIME_LABEL_TEXT_SIZE);
        dateLabelPaint.setColor(textColor);

        timeLabelPaint.setTextAlign(Paint.Align.CENTER);
        timeLabelPaint.setTextSize(metricsHelper.TIME_LABEL_TEXT_SIZE);
        timeLabelPaint.setColor(textColor);
        timeLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);

        linePaint.setColor(centerLineColor);
        linePaint.setStrokeWidth(4);

    }

    private void setupBackgroundWidth(TimeDefinition timeDefinition) {
        int timeTextWidthPx =
                (int) timeLabelPaint.measureText(DateTimeUtil.convertToTime(timeDefinition.getCenterTimeMillis()));
        int dateTextWidthPx =
                (int) dateLabelPaint.measureText(DateTimeUtil.convertToDate(timeDefinition.getCenterTimeMillis()));
        textWidthPx = Math.max(timeTextWidthPx, dateTextWidthPx);
    }
}
