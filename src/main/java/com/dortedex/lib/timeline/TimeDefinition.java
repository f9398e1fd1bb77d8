package com.dortedex.lib.timeline;

import java.util.concurrent.TimeUnit;

/**
 * Class that keeps track of time data related to the Timeline.
 */
public class TimeDefinition {

    // Default visible time in timeline.
    private static final int INITIAL_TIME_INTERVAL_MILLIS = (int) TimeUnit.HOURS.toMillis(1);

    // Max visible time interval allowed when zooming.
    private static final int MAX_TIME_INTERVAL_MILLIS = (int) TimeUnit.DAYS.toMillis(1);

    // Interval currently shown on the screen visible to user.
    private int visibleTimeIntervalMillis;

    // Upper boundary of time.
    private long endTimeBoundaryMillis;

    // Lower boundary of time which needs to bound the time shown on screen.
    private long startTimeBoundaryMillis;

    // This is time at the middle of screen.
    private long centerTimeMillis;

    // Visible boundary for start time.
    private long visibleStartTimeMillis;

    // Visible boundary for end time.
    private long visibleEndTimeMillis;

    // Default export interval in Millis.
    private int defaultExportIntervalMillis;

    // Maximum export interval allowed in Millis.
    private int maxExportIntervalMillis;

    // Time interval marker start time.
    private long punchInTimeMillis;

    // Time interval marker end time.
    private long punchOutTimeMillis;

    // The minimum interval allowed on screen.
    private int minVisibleIntervalMillis;

    // Keeps track of previous export interval used to show marker.
    private int currentExportIntervalMillis;

    /**
     * The delegated window is INITIAL_TIME_INTERVAL_MILLIS (one hour) split evenly, so it starts
     * 30 minutes before the center and ends 30 minutes after it.
     */
    public TimeDefinition(long timelineTimeMillis, int defaultExportIntervalMillis,
                          int maxExportIntervalMillis, int minVisibleIntervalMillis,
                          int timelineLengthInDays) {
        // Initially centered two seconds before the timeline time.
        this(timelineTimeMillis,
                timelineTimeMillis - 2000L,
                INITIAL_TIME_INTERVAL_MILLIS,
                defaultExportIntervalMillis,
                maxExportIntervalMillis,
                minVisibleIntervalMillis,
                timelineLengthInDays);
    }

    public TimeDefinition(long timelineTimeMillis, long initialVisibleTimeMillis,
                          long intervalSizeMillis, int defaultExportIntervalMillis,
                          int maxExportIntervalMillis, int minVisibleIntervalMillis,
                          int timelineLengthInDays) {
        // Halving truncates, so an odd size loses one millisecond. For example, 1,001 gives 500 on
        // each side and a visible interval of 1,000.
        centerTimeMillis = initialVisibleTimeMillis;
        visibleStartTimeMillis = initialVisibleTimeMillis - intervalSizeMillis / 2;
        visibleEndTimeMillis = initialVisibleTimeMillis + intervalSizeMillis / 2;
        // The cast requires the interval to fit in an int, which is about 24.8 days.
        visibleTimeIntervalMillis = (int) (visibleEndTimeMillis - visibleStartTimeMillis);

        endTimeBoundaryMillis = timelineTimeMillis;
        // For example, 7 days gives 604,800,000, so the start boundary is one week before the
        // timeline time.
        long timelineLengthMillis = TimeUnit.MILLISECONDS.convert(timelineLengthInDays, TimeUnit.DAYS);
        startTimeBoundaryMillis = endTimeBoundaryMillis - timelineLengthMillis;

        this.defaultExportIntervalMillis = defaultExportIntervalMillis;
        this.maxExportIntervalMillis = maxExportIntervalMillis;
        this.minVisibleIntervalMillis = minVisibleIntervalMillis;
        currentExportIntervalMillis = defaultExportIntervalMillis;
    }

    /**
     * Only the end boundary moves. The start boundary and the visible window keep their values, so
     * a center past the new end is clamped only on the next pan.
     */
    public void updateEndTimeBoundary(long endTimeBoundaryMillis) {
        this.endTimeBoundaryMillis = endTimeBoundaryMillis;
    }

    /**
     * Pans the window by deltaMillis. A positive delta moves it toward later times.
     */
    public void updateVisibleTimeInterval(long deltaMillis) {
        // Handle exceeding the boundary and not show timeline outside the boundary.
        centerTimeMillis += deltaMillis;

        // Calculate how much to add to edges of time visible to user.
        long sideTimeToModifyMillis = visibleTimeIntervalMillis / 2;

        // The comparisons are strict, so a center exactly on a boundary still takes the plain
        // shift below.
        if (centerTimeMillis < startTimeBoundaryMillis) {
            // If boundary is exceeded fix to start boundary and show half time visible.
            centerTimeMillis = startTimeBoundaryMillis;
            // Once clamped, the window is centered on the boundary, so half of it lies outside.
            // The rest of the delta is dropped rather than carried over.
            visibleStartTimeMillis = startTimeBoundaryMillis - sideTimeToModifyMillis;
            visibleEndTimeMillis = startTimeBoundaryMillis + sideTimeToModifyMillis;
        } else if (centerTimeMillis > endTimeBoundaryMillis) {
            // If boundary is exceeded fix to end boundary and show half time visible.
            centerTimeMillis = endTimeBoundaryMillis;
            visibleStartTimeMillis = endTimeBoundaryMillis - sideTimeToModifyMillis;
            visibleEndTimeMillis = endTimeBoundaryMillis + sideTimeToModifyMillis;
        } else {
            // Move the visible start and end time by same amount so that time interval shown on
            // screen remains the same.
            visibleStartTimeMillis += deltaMillis;
            visibleEndTimeMillis += deltaMillis;
        }
    }

    /**
     * Update the visible time interval within limits.
     * @param scaleFactor value of less than 1 means zoom-out and greater than 1 means zoom-in.
     */
    public void updateVisibleTimeInterval(float scaleFactor) {
        // A factor of 2 halves the interval, so 3,600,000 becomes 1,800,000. A factor of 0 divides
        // to Infinity, which rounds to Integer.MAX_VALUE and is clamped to one day. A negative
        // factor gives a negative value, which is clamped to the minimum.
        int intervalChangeInMillis = Math.round(visibleTimeIntervalMillis / scaleFactor);
        // Bound the visible interval to be between
        // predefined minimum and one day.
        intervalChangeInMillis = Math.max(minVisibleIntervalMillis,
                Math.min(intervalChangeInMillis, MAX_TIME_INTERVAL_MILLIS));

        /* Add the change in time interval equally to the two sides of shown time interval
         * to zoom in or out around center. */
        int deltaTimeToAddMillis = (intervalChangeInMillis - visibleTimeIntervalMillis) / 2;
        // For a zoom from 3,600,000 to 1,800,000 the delta is -900,000, so each edge moves 900,000
        // inward. An odd difference loses one millisecond to the halving.
        visibleStartTimeMillis -= deltaTimeToAddMillis;
        visibleEndTimeMillis += deltaTimeToAddMillis;
        // The center is recomputed from the edges instead of being kept, so it follows any
        // rounding of the edges.
        centerTimeMillis = (visibleStartTimeMillis + visibleEndTimeMillis) / 2;

        // The interval is taken from the actual edges, not from the requested value, so it always
        // matches them.
        visibleTimeIntervalMillis = (int) (visibleEndTimeMillis - visibleStartTimeMillis);
    }

    /**
     * This is an overlap test. The range is visible if it starts inside, ends inside, or covers
     * the whole window. A range that only touches the window at an edge counts as not visible.
     */
    public boolean isVisible(long fromMillis, long toMillis) {
        return (visibleStartTimeMillis <= fromMillis && fromMillis < visibleEndTimeMillis) ||
                (visibleStartTimeMillis < toMillis && toMillis <= visibleEndTimeMillis) ||
                (fromMillis < visibleStartTimeMillis && visibleEndTimeMillis < toMillis);
    }

    /**
     * Check if time in millis is present in time interval shown to user.
     * @param timeMillis to be checked if present.
     * @return true if time is in currently visible time interval else false.
     */
    public boolean isVisible(long timeMillis) {
        // Both ends are inclusive, unlike the range check above, so a time exactly at either edge
        // counts as visible.
        return (visibleStartTimeMillis <= timeMillis) && (timeMillis <= visibleEndTimeMillis);
    }

    /**
     * True when the center sits at or past a boundary and diffX points further out of bounds. A
     * positive diffX counts as moving toward the start boundary, and a negative one toward the end
     * boundary.
     */
    public boolean isCenterTimeOutOfBounds(float diffX) {
        return (centerTimeMillis <= startTimeBoundaryMillis) && (diffX > 0)
                || (centerTimeMillis >= endTimeBoundaryMillis) && (diffX < 0);
    }

    /**
     * Check if the time is within the defined time boundaries.
     * @param timeMillis start or end time of timebox.
     * @return true if the time is out of bounds, else false.
     */
    public boolean isOutOfBounds(long timeMillis) {
        // A time exactly on a boundary counts as in bounds.
        return timeMillis < startTimeBoundaryMillis || timeMillis > endTimeBoundaryMillis;
    }

    /**
     * Check if the timebox is within the defined time boundaries.
     * @param startTimeMillis start time of timebox.
     * @param endTimeMillis end time of timebox.
     * @return true if the timebox lies entirely outside the boundaries, else false.
     */
    public boolean isOutOfBounds(long startTimeMillis, long endTimeMillis) {
        // A timebox that only partly overlaps the boundaries, or just touches one, is not out of
        // bounds.
        return endTimeMillis < startTimeBoundaryMillis || startTimeMillis > endTimeBoundaryMillis;
    }

    /**
     * Takes the latest of the three starts. For example, with a visible start of 100, startMillis
     * 50 and a start boundary of 120, the result is 120.
     */
    public long getVisibleBoundedStart(long startMillis) {
        return Math.max(Math.max(visibleStartTimeMillis, startMillis), startTimeBoundaryMillis);
    }

    /**
     * Takes the earliest of the visible end, endMillis and the end boundary.
     */
    public long getVisibleBoundedEnd(long endMillis) {
        return Math.min(Math.min(visibleEndTimeMillis, endMillis), endTimeBoundaryMillis);
    }

    public long getEndTimeBoundaryMillis() {
        return endTimeBoundaryMillis;
    }

    public long getStartTimeBoundaryMillis() {
        return startTimeBoundaryMillis;
    }

    public long getVisibleStartTimeMillis() {
        return visibleStartTimeMillis;
    }

    public long getVisibleEndTimeMillis() {
        return visibleEndTimeMillis;
    }

    public long getCenterTimeMillis() {
        return centerTimeMillis;
    }

    public int getVisibleTimeIntervalMillis() {
        return visibleTimeIntervalMillis;
    }

    public long getVisibleBoundStartMillis() {
        return Math.max(visibleStartTimeMillis, startTimeBoundaryMillis);
    }

    public long getVisibleBoundEndMillis() {
        return Math.min(visibleEndTimeMillis, endTimeBoundaryMillis);
    }

    public long getPunchInTimeMillis() {
        return punchInTimeMillis;
    }

    /**
     * Set export interval marker start time such that its range never exceeds boundary limits.
     */
    public void setPunchInTimeMillis() {
        // When the center is at or past the end boundary, the marker becomes the default length
        // ending exactly at the boundary. Any earlier marker is discarded.
        if (centerTimeMillis >= endTimeBoundaryMillis) {
            // When center is at the boundary limit,
            // make marker up till limits even if interval range is small.
            punchInTimeMillis = endTimeBoundaryMillis - defaultExportIntervalMillis;
            punchOutTimeMillis = endTimeBoundaryMillis;
            currentExportIntervalMillis = defaultExportIntervalMillis;
            return;
        }

        punchInTimeMillis = centerTimeMillis;
        // With >=, a punch out equal to the center is also replaced, so the marker never ends up
        // zero length. For example, with center 10,000, punch out 5,000 and a current interval of
        // 3,000, the punch out becomes 13,000 unless that passes the end boundary.
        if (centerTimeMillis >= punchOutTimeMillis) {
            // A punch out time already after the center is kept as it is.
            punchOutTimeMillis = centerTimeMillis + currentExportIntervalMillis;
            // If marker goes beyond boundary, then make marker till end time boundary.
            if (punchOutTimeMillis > endTimeBoundaryMillis) {
                punchOutTimeMillis = endTimeBoundaryMillis;
            }
        }

        currentExportIntervalMillis = (int) (punchOutTimeMillis - punchInTimeMillis);
        // This only triggers when the punch out is more than the max past the center. The new
        // punch out is therefore earlier than before, and the marker only shrinks.
        if (currentExportIntervalMillis > maxExportIntervalMillis) {
            // If user tries to create export interval beyond allowed, set it to max allowed.
            punchOutTimeMillis = centerTimeMillis + maxExportIntervalMillis;
            currentExportIntervalMillis = maxExportIntervalMillis;
        }
    }

    public void setPunchInTimeMillis(long punchInTimeMillis) {
        this.punchInTimeMillis = punchInTimeMillis;
    }

    public void setPunchOutTimeMillis(long punchOutTimeMillis) {
        this.punchOutTimeMillis = punchOutTimeMillis;
    }

    public long getPunchOutTimeMillis() {
        return punchOutTimeMillis;
    }

    /**
     * Set export interval marker end time such that its range never exceeds boundary limits.
     */
    public void setPunchOutTimeMillis() {
        // This mirrors setPunchInTimeMillis. When the center is at or before the start boundary,
        // the marker is the default length starting at the boundary.
        if (centerTimeMillis <= startTimeBoundaryMillis) {
            // When center is at the boundary limit,
            // make marker up till limits even if interval range is small
            punchOutTimeMillis = startTimeBoundaryMillis + defaultExportIntervalMillis;
            punchInTimeMillis = startTimeBoundaryMillis;
            currentExportIntervalMillis = defaultExportIntervalMillis;
            return;
        }

        punchOutTimeMillis = centerTimeMillis;
        // With <=, a punch in equal to the center is also replaced, which keeps the marker from
        // being zero length.
        if (centerTimeMillis <= punchInTimeMillis) {
            // A punch in time already before the center is kept as it is.
            punchInTimeMillis = centerTimeMillis - currentExportIntervalMillis;
            // If marker goes beyond boundary, then make marker starting from boundary.
            if (punchInTimeMillis < startTimeBoundaryMillis) {
                punchInTimeMillis = startTimeBoundaryMillis;
            }
        }

        currentExportIntervalMillis = (int) (punchOutTimeMillis - punchInTimeMillis);
        // This only triggers when the punch in lies more than the max before the center. Moving it
        // to center minus max only shortens the marker.
        if (currentExportIntervalMillis > maxExportIntervalMillis) {
            // If user tries to create export interval beyond allowed, set it to max allowed.
            punchInTimeMillis = centerTimeMillis - maxExportIntervalMillis;
            currentExportIntervalMillis = maxExportIntervalMillis;
        }
    }

    /**
     * Set the current export interval to default export interval length
     * ending at the center of the currently shown time interval.
     */
    public void setDefaultExportInterval() {
        // The marker is not clamped to the boundaries here. A center near the start boundary can
        // put the punch in before it.
        punchInTimeMillis = centerTimeMillis - defaultExportIntervalMillis;
        punchOutTimeMillis = centerTimeMillis;
        currentExportIntervalMillis = defaultExportIntervalMillis;
    }

    /**
     * Set the current export interval to default export interval length and center the
     * export marker around the center time.
     */
    public void setExportIntervalMarkerCentered() {
        // For an odd default, the marker spans one millisecond less than the default. For example,
        // 30,001 gives 15,000 on each side.
        int exportIntervalHalfMillis = defaultExportIntervalMillis / 2;
        punchInTimeMillis = centerTimeMillis - exportIntervalHalfMillis;
        punchOutTimeMillis = centerTimeMillis + exportIntervalHalfMillis;
        currentExportIntervalMillis = defaultExportIntervalMillis;
    }

    /**
     * Set the visible time interval from number of milliseconds. The number of milliseconds
     * is split evenly around the center time.
     * @param timeIntervalMillis number of milliseconds to set as the visible interval.
     */
    void setVisibleTimeIntervalMillis(long timeIntervalMillis) {
        // The center stays fixed. No min, max or boundary limit is applied, and halving truncates
        // as in the constructor.
        visibleStartTimeMillis = centerTimeMillis - timeIntervalMillis / 2;
        visibleEndTimeMillis = centerTimeMillis + timeIntervalMillis / 2;
        visibleTimeIntervalMillis = (int) (visibleEndTimeMillis - visibleStartTimeMillis);
    }
}
