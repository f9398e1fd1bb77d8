package com.dortedex.lib.timeline;

import com.dortedex.lib.timeline.content.UiTimebox;

import java.util.ArrayList;
import java.util.List;

/**
 * Class represents a "time-box" on the Timeline.
 */
public class Timebox extends UiTimebox {

    private boolean partial;
    /**
     * Starts as an empty list, so createUiEvents and toString work before setEvents is called.
     * Setting null makes both throw NullPointerException.
     */
    private List<EventDb> events = new ArrayList<EventDb>();
    private float millisPerPixel;

    /**
     * Create a new timebox.
     * @param startMillis start time for timebox.
     * @param endMillis end time for timebox.
     * @param partial if timebox is partial.
     * @param millisPerPixel how many milliseconds one pixel represents.
     */
    public Timebox(long startMillis, long endMillis, boolean partial, float millisPerPixel) {
        super(startMillis, endMillis);
        this.partial = partial;
        this.millisPerPixel = millisPerPixel;
    }

    public boolean isPartial() {
        return partial;
    }

    public void setPartial(boolean partial) {
        this.partial = partial;
    }

    public List<EventDb> getEvents() {
        return events;
    }

    public void setEvents(List<EventDb> events) {
        // The list is kept as given, so later changes by the caller show up here.
        this.events = events;
    }

    /**
     * Each call converts the whole current list again, one UI event per EventDb.
     */
    public void createUiEvents() {
        for (EventDb eventDb : events) {
            addUiEvent(eventDb.toUiEvent());
        }
    }

    @Override
    public String toString() {
        return "Timebox [partial=" + partial +
                ", eventsSize=" + events.size() +
                ", millisPerPixel=" + millisPerPixel +
                ", start=" + start +
                ", end=" + end +
                ", uiEventsSize=" + uiEvents.size() +
                ", status=" + status +
                ", cancel=" + cancel + "]";
    }
}
