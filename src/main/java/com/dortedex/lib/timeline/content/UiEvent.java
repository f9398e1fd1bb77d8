/*
 * Holds a typed event span and draws it as a bar in the golden band of the child content area.
 * Drawing clamps the span first to the given UiTimebox and then to the visible range, then
 * converts it to pixels measured from the visible start.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dortedex.lib.timeline.TimeDefinition;
import com.dortedex.lib.timeline.UiEventType;

public class UiEvent implements Comparable<UiEvent> {
    UiEventType type;
    public final long start;
    public final long end;
    String id;

    public UiEvent(UiEventType type, long start, long end, String id) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.id = id;
    }

    @Override
    public int compareTo(UiEvent another) {
        // Orders by type ordinal, descending; e.g. ordinals 2 and 0 give 0 - 2 = -2, so the event
        // with the higher ordinal sorts first.
        return another.type.ordinal() - this.type.ordinal();
    }

    /**
     * The caller supplies the Paint, so the bar colour is decided by the caller rather than by the
     * event.
     */
    public void draw(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel,
            Paint p, MetricsHelper metricsHelper, UiTimebox uiTimebox) {

        long leftCornerTimeMillis = timeDefinition.getVisibleStartTimeMillis();

        // Adjust preview bounds to event interval
        long correctedStart = Math.max(start, uiTimebox.start);
        long correctedEnd = Math.min(end, uiTimebox.end);

        // Adjust preview bounds to time span
        long markerInOutDelimiter = leftCornerTimeMillis;
        long countedStart = timeDefinition.getVisibleBoundedStart(correctedStart);
        long countedStop = timeDefinition.getVisibleBoundedEnd(correctedEnd);

        float startPx = (countedStart - markerInOutDelimiter) / millisPerPixel;
        float stopPx = (countedStop - markerInOutDelimiter) / millisPerPixel;

        // Guarantees at least one pixel of width so that very short events stay visible.
        if (stopPx - startPx < 1) {
            stopPx = startPx + 1;
        }

        canvas.drawRect(startPx, metricsHelper.getGoldenChildContentTop(),
                stopPx, metricsHelper.getGoldenChildContentBottom(), p);
    }

    @Override
    public String toString() {
        return "UiEvent [type=" + type + ", start=" + start + ", end=" + end
                + ", id=" + id + "]";
    }

}
