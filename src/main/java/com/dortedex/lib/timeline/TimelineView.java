/*
 * Keeps all time state in one TimeDefinition: the center, the visible span, the timeline bounds
 * and the export window. Every move of the center, whether from a drag, a jump animation or
 * playback, goes through moveCenterTime. That method updates TimeDefinition, has TimeboxManager
 * load the timeboxes for the new span, reports a changed status under the center, and redraws.
 * Touch events feed a scale detector and a gesture detector; a gesture starts user interaction,
 * which stops both animations, and ACTION_UP or ACTION_CANCEL ends it. Static fields carry the
 * center and span over to the next instance.
 */
package com.dortedex.lib.timeline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.dortedex.lib.timeline.content.Border;
import com.dortedex.lib.timeline.content.CenterMarker;
import com.dortedex.lib.timeline.content.ContentArea;
import com.dortedex.lib.timeline.content.MetricsHelper;
import com.dortedex.lib.timeline.content.OutOfBoundsArea;
import com.dortedex.lib.timeline.content.PunchInOutArea;
import com.dortedex.lib.timeline.content.TimeIntervalMarkers;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.CurrentTimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The recording timeline: a horizontal time axis whose center marks the playback position. It
 * draws the 4-hour timeboxes and their events, lets the user drag (scrub), pinch (zoom) and tap
 * it, follows playback with a smoothed animation, and shows the export (punch in/out) window.
 * <p>
 * Listeners are called on the main thread.
 */
public class TimelineView extends View {

    /**
     * When false, the event provider does not look up the event under the center while the user
     * drags the timeline.
     */
    public static boolean scrubbingEnabled = false;

    /**
     * Durations handed to TimeDefinition, in milliseconds; the int casts are safe in range, since
     * one hour is 3,600,000 ms.
     */
    private static final int DEFAULT_EXPORT_INTERVAL_MILLIS = (int) TimeUnit.MINUTES.toMillis(1);
    private static final int MAX_EXPORT_INTERVAL_MILLIS = (int) TimeUnit.HOURS.toMillis(1);
    private static final int MIN_VISIBLE_INTERVAL_MILLIS = (int) TimeUnit.MINUTES.toMillis(1);
    /**
     * Used when the layout does not set timelineLengthInDays.
     */
    private static final int DEFAULT_TIMELINE_LENGTH_IN_DAYS = 7;
    /**
     * Length of every animateCenterTime jump.
     */
    private static final long CENTER_TIME_ANIMATION_MILLIS = 300;
    /**
     * Converted to pixels through metricsHelper.dp for the border stroke.
     */
    private static final int BORDER_WIDTH_DP = 1;

    /**
     * Center and width kept by saveCenterTimeAndWidth; the next timeline created starts there.
     * A width of 0 means nothing was saved.
     */
    private static long savedCenterTimeMillis;
    /**
     * Static, so it is shared by every TimelineView in the process; the constructor restores only
     * when this is above 0.
     */
    private static long savedVisibleIntervalMillis;

    /**
     * The only source of center, span, bounds and export window; every time getter here reads from
     * it.
     */
    private final TimeDefinition timeDefinition;
    private final MetricsHelper metricsHelper;
    /**
     * Owns the UiTimeboxes drawn in onDraw and reports their status through
     * timeboxStatusChangedListener.
     */
    private final TimeboxManager timeboxManager;
    /**
     * Collects the player timestamps and turns them into center steps and step delays for
     * playAnimationStep.
     */
    private final PlayAnimationState playAnimationState = new PlayAnimationState();
    private final boolean findEventOutsideVisibleTimeline;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Half-width in pixels of the time range reported for a tap.
     */
    private final int touchSlop;

    private final int textColor;
    private final int markerLineColor;
    private final int centerLineColor;
    private final int centerBackgroundColor;
    private final ContentArea contentArea;
    private final Border border;
    private final OutOfBoundsArea outOfBoundsArea;
    private final PunchInOutArea punchInOutArea;
    /**
     * Null until the view has a size; onDraw takes null to mean not laid out yet.
     */
    private CenterMarker centerMarker;
    private TimeIntervalMarkers timeIntervalMarkers;

    /**
     * Copy-on-write lists iterate over a snapshot, so a listener may add or remove listeners while
     * it is being notified.
     */
    private final List<TimeChangedListener> timeChangedListeners = new CopyOnWriteArrayList<>();
    private final List<TimeboxStatusChangedListener> timeboxStatusChangedListeners = new CopyOnWriteArrayList<>();
    private final List<TimelineUserInteractionListener> userInteractionListeners = new CopyOnWriteArrayList<>();
    /**
     * The one listener set through setTimeChangedListener, kept so the next call can take it out
     * of timeChangedListeners.
     */
    private TimeChangedListener timeChangedListener;
    private TimelineUserInteractionListener timelineUserInteractionListener;
    private CurrentTimeboxStatusChangedListener currentTimeboxStatusChangedListener;
    /**
     * Last status given to currentTimeboxStatusChangedListener; starting at INIT means staying at
     * INIT is never reported.
     */
    private TimeboxStatus currentTimeboxStatus = TimeboxStatus.INIT;

    /**
     * True from the first scroll or pinch of a gesture until ACTION_UP or ACTION_CANCEL.
     */
    private boolean userInteractionOngoing;
    private boolean punchInOutMode;
    /**
     * Checked at the start of each playAnimationStep, so clearing it stops a step that was already
     * posted.
     */
    private boolean playAnimationRunning;
    /**
     * The running jump animation, or null.
     */
    private ValueAnimator centerTimeAnimator;

    private final TimeboxStatusChangedListener timeboxStatusChangedListener = new TimeboxStatusChangedListener() {
        // Timeboxes report from their fetch threads; listeners and drawing run on the main thread.
        @Override
        public void onTimeboxStatusChanged(final UiTimebox uiTimebox) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (TimeboxStatusChangedListener listener : timeboxStatusChangedListeners) {
                        listener.onTimeboxStatusChanged(uiTimebox);
                    }
                    // A finished or failed load can change the status of the timebox under the
                    // center.
                    updateCurrentTimeboxStatus();
                    invalidate();
                }
            });
        }

        @Override
        public void onTimeboxFetched(final UiTimebox uiTimebox) {
            // A fetch is only passed on to the listeners; it does not trigger a redraw or a status
            // check.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (TimeboxStatusChangedListener listener : timeboxStatusChangedListeners) {
                        listener.onTimeboxFetched(uiTimebox);
                    }
                }
            });
        }
    };

    /**
     * One step of the play animation: moves the center by the time the player has advanced, in
     * pixel-sized steps, and schedules the next step after the delay that keeps pace with the
     * video.
     */
    private final Runnable playAnimationStep = new Runnable() {
        @Override
        public void run() {
            if (!playAnimationRunning) {
                return;
            }
            // Without playback data the loop ends; a later setCenterTimeSyncronizedAnimation call
            // starts it again once shouldStart allows.
            if (!playAnimationState.hasMillis()) {
                playAnimationRunning = false;
                return;
            }
            long deltaMillis = playAnimationState.getDelta(getMillisPerPixel());
            moveCenterTime(deltaMillis);
            notifyTimeChanged();
            // A listener may have stopped the animation.
            if (!playAnimationRunning) {
                return;
            }
            // At the end, the state is cleared so the next timestamp begins a new animation rather
            // than continuing this one.
            if (isAtEndTime()) {
                playAnimationRunning = false;
                playAnimationState.clearAnimationData();
                for (TimeChangedListener listener : timeChangedListeners) {
                    listener.onEndTimeReached();
                }
                return;
            }
            // The delay depends on the step just taken, so larger steps wait longer before the
            // next one.
            mainHandler.postDelayed(this, playAnimationState.getDelay(deltaMillis));
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll events that arrive during a pinch are ignored, so a pinch only zooms.
            if (scaleGestureDetector.isInProgress()) {
                return true;
            }
            // Only the first scroll of a gesture starts the interaction; later calls return early.
            startUserInteraction();
            scrollBy(distanceX);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // onTouchEvent ends the interaction only after the detectors have run. A tap closing a
            // gesture that scrolled or pinched therefore still sees the flag set and is not
            // reported as a click.
            if (!userInteractionOngoing) {
                notifyClick(e.getX());
            }
            return true;
        }
    };

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A pinch also takes over from playback, like a drag.
            startUserInteraction();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A factor above 1 (fingers apart) shows a shorter time span.
            timeDefinition.updateVisibleTimeInterval(detector.getScaleFactor());
            // A new span changes the milliseconds per pixel and which timeboxes are visible.
            refreshTimeboxes();
            invalidate();
            for (TimelineUserInteractionListener listener : userInteractionListeners) {
                listener.onTimelineZoomed();
            }
            return true;
        }
    };

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int timelineLengthInDays;
        boolean findOutsideVisibleTimeline;
        // Attributes come from the layout; the TypedArray is recycled in finally even if reading
        // fails.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TimelineView);
        try {
            timelineLengthInDays = attributes.getInteger(R.styleable.TimelineView_timelineLengthInDays,
                    DEFAULT_TIMELINE_LENGTH_IN_DAYS);
            findOutsideVisibleTimeline = attributes.getBoolean(
                    R.styleable.TimelineView_findEventOutsideVisibleTimeline, true);
        } finally {
            attributes.recycle();
        }
        // Assigned outside the try, so the final field gets exactly one assignment.
        findEventOutsideVisibleTimeline = findOutsideVisibleTimeline;

        long now = System.currentTimeMillis();
        // A saved span restores both the saved center and the saved span; otherwise TimeDefinition
        // gets its own start values.
        if (savedVisibleIntervalMillis > 0) {
            timeDefinition = new TimeDefinition(now, savedCenterTimeMillis, savedVisibleIntervalMillis,
                    DEFAULT_EXPORT_INTERVAL_MILLIS, MAX_EXPORT_INTERVAL_MILLIS, MIN_VISIBLE_INTERVAL_MILLIS,
                    timelineLengthInDays);
        } else {
            timeDefinition = new TimeDefinition(now, DEFAULT_EXPORT_INTERVAL_MILLIS,
                    MAX_EXPORT_INTERVAL_MILLIS, MIN_VISIBLE_INTERVAL_MILLIS, timelineLengthInDays);
        }

        textColor = context.getColor(R.color.timeline_text);
        markerLineColor = context.getColor(R.color.timeline_marker_line);
        centerLineColor = context.getColor(R.color.timeline_center_line);
        centerBackgroundColor = context.getColor(R.color.timeline_center_background);

        metricsHelper = new MetricsHelper(getResources().getDisplayMetrics().density, getPaddingBottom());
        contentArea = new ContentArea(context.getColor(R.color.timeline_content_background));
        border = new Border(context.getColor(R.color.timeline_border), metricsHelper.dp(BORDER_WIDTH_DP));
        outOfBoundsArea = new OutOfBoundsArea(context.getColor(R.color.timeline_out_of_bounds_edge),
                context.getColor(R.color.timeline_out_of_bounds_boundary), metricsHelper);
        punchInOutArea = new PunchInOutArea(context.getColor(R.color.timeline_punch_in_out_shade));

        // Static setters, so these colors apply to every UiTimebox; the list order is priority 1
        // to 4.
        UiTimebox.setEventColors(new ArrayList<>(Arrays.asList(
                context.getColor(R.color.timeline_event_prio_1),
                context.getColor(R.color.timeline_event_prio_2),
                context.getColor(R.color.timeline_event_prio_3),
                context.getColor(R.color.timeline_event_prio_4))));
        UiTimebox.setTimeboxColors(context.getColor(R.color.timeline_loading_stripe),
                context.getColor(R.color.timeline_loading_background),
                context.getColor(R.color.timeline_error));

        // The manager reports through the listener that moves each report onto the main thread.
        timeboxManager = new TimeboxManager(timeboxStatusChangedListener);
        gestureDetector = new GestureDetector(context, gestureListener);
        scaleGestureDetector = new ScaleGestureDetector(context, scaleListener);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Metrics are updated before createSizedParts, since the markers are built from
        // metricsHelper.
        metricsHelper.updateMetrics(height);
        createSizedParts();
        // The loading bitmap is made only for a real size; a 0 width or height would give an empty
        // bitmap.
        if (width > 0 && height > 0) {
            UiTimebox.createLoadingIndicatorBitmap(width, height, metricsHelper);
        }
        // A new width changes the milliseconds per pixel and so the span covered by each timebox.
        refreshTimeboxes();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerMarker == null) {
            return; // Not laid out yet.
        }
        // Computed once, so every part of one frame is drawn on the same scale.
        float millisPerPixel = getMillisPerPixel();
        contentArea.draw(canvas, metricsHelper, timeDefinition, millisPerPixel);
        outOfBoundsArea.draw(canvas, timeDefinition, millisPerPixel);
        Collection<UiTimebox> timeboxes = timeboxManager.getTimeboxes();
        for (UiTimebox timebox : timeboxes) {
            timebox.draw(canvas, timeDefinition, millisPerPixel, metricsHelper);
        }
        timeIntervalMarkers.draw(canvas, millisPerPixel);
        if (punchInOutMode) {
            punchInOutArea.draw(canvas, timeDefinition, millisPerPixel, metricsHelper);
        }
        border.draw(canvas, metricsHelper);
        centerMarker.draw(canvas, timeDefinition);
        TestDebugSupport.getInstance().updateViewTag(this, timeDefinition, timeIntervalMarkers, timeboxes,
                punchInOutMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector goes first, so isInProgress is already current when onScroll runs for
        // the same event.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endUserInteraction();
        }
        // Always true, so the view keeps getting the rest of every gesture.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops both animations, so no posted step or animator update moves the center after
        // detaching.
        playAnimationRunning = false;
        mainHandler.removeCallbacks(playAnimationStep);
        cancelCenterTimeAnimation();
        super.onDetachedFromWindow();
    }

    // Listeners

    public void addTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.add(listener);
    }

    public void removeTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.remove(listener);
    }

    /**
     * Replaces the listener set by the previous call; added listeners stay.
     */
    public void setTimeChangedListener(TimeChangedListener listener) {
        // On the first call this removes null, which matches no entry.
        timeChangedListeners.remove(timeChangedListener);
        timeChangedListener = listener;
        if (listener != null) {
            timeChangedListeners.add(listener);
        }
    }

    public void addTimeboxStatusChangedListener(TimeboxStatusChangedListener listener) {
        timeboxStatusChangedListeners.add(listener);
    }

    public void removeTimeboxStatusChangedListener(TimeboxStatusChangedListener listener) {
        timeboxStatusChangedListeners.remove(listener);
    }

    public void addTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
        userInteractionListeners.add(listener);
    }

    public void removeTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
        userInteractionListeners.remove(listener);
    }

    /**
     * Replaces the listener set by the previous call; added listeners stay.
     */
    public void setTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
        userInteractionListeners.remove(timelineUserInteractionListener);
        timelineUserInteractionListener = listener;
        if (listener != null) {
            userInteractionListeners.add(listener);
        }
    }

    /**
     * A single listener, replaced on each call and called only when the status under the center
     * changes.
     */
    public void setCurrentTimeboxStatusChangedLister(CurrentTimeboxStatusChangedListener listener) {
        currentTimeboxStatusChangedListener = listener;
    }

    // Timeboxes

    /**
     * Timeboxes are loaded only once this is set.
     */
    public void setFetchTimeboxFromServer(FetchTimeboxFromServer fetchTimeboxFromServer) {
        timeboxManager.setFetchTimeboxFromServer(fetchTimeboxFromServer);
    }

    /**
     * Loads the timeboxes of the visible span that are missing. With reloadPartial, the end of the
     * timeline moves to now and the timebox cut short by the old end is loaded again.
     */
    public void updateUiTimeboxes(boolean reloadPartial) {
        if (reloadPartial) {
            // The end boundary moves to now before loading, so the newly reachable time is
            // included.
            timeDefinition.updateEndTimeBoundary(System.currentTimeMillis());
        }
        timeboxManager.updateUiTimeboxes(timeDefinition, getMillisPerPixel(), true, reloadPartial,
                findEventOutsideVisibleTimeline);
        updateCurrentTimeboxStatus();
        invalidate();
    }

    /**
     * Loads the timeboxes from the one holding start up to end, also outside the visible span.
     */
    public void requestATimeBox(long start, long end, long endTime, boolean reload) {
        timeboxManager.fetchTimebox(start, end, endTime, getMillisPerPixel(), reload);
    }

    /**
     * Cancels the loading timeboxes and forgets all timeboxes.
     */
    public void cancelTimeboxes() {
        // The status under the center falls back to INIT once no timebox is left.
        timeboxManager.clearTimeboxes();
        updateCurrentTimeboxStatus();
        invalidate();
    }

    /**
     * The status of the timebox under the center; INIT when none is there yet.
     */
    public TimeboxStatus getCurrentTimeboxStatus() {
        // Looks up the timebox holding the center time, whether or not its load has started.
        UiTimebox timebox = timeboxManager.getTimebox(getCenterTime());
        return timebox == null ? TimeboxStatus.INIT : timebox.getStatus();
    }

    /**
     * Whether events may be looked for in timeboxes outside the visible span (they are kept
     * loaded when the timeline moves).
     */
    public boolean findEventOutsideVisibleTimeline() {
        return findEventOutsideVisibleTimeline;
    }

    // Time

    public long getCenterTime() {
        return timeDefinition.getCenterTimeMillis();
    }

    public long getStartTime() {
        return timeDefinition.getStartTimeBoundaryMillis();
    }

    public long getEndTime() {
        return timeDefinition.getEndTimeBoundaryMillis();
    }

    public long getVisibleStartTime() {
        return timeDefinition.getVisibleStartTimeMillis();
    }

    public long getVisibleEndTime() {
        return timeDefinition.getVisibleEndTimeMillis();
    }

    public float getMillisPerPixel() {
        // The width is clamped to 1 so the value stays finite before layout. For example, a
        // 3,600,000 ms span over 1080 px gives about 3333.3 ms per pixel.
        return timeDefinition.getVisibleTimeIntervalMillis() / (float) Math.max(getWidth(), 1);
    }

    public boolean isAtEndTime() {
        // At or past the end counts, so a center pushed beyond the bound still ends playback.
        return getCenterTime() >= getEndTime();
    }

    public boolean isUserInteractionOngoing() {
        return userInteractionOngoing;
    }

    /**
     * Moves the center to the time at once, within the timeline's bounds. Time-changed listeners
     * are not told.
     */
    public void setCenterTime(long timeMillis) {
        // A running jump is cancelled first, or its next update would pull the center back.
        cancelCenterTimeAnimation();
        moveCenterTime(timeMillis - getCenterTime());
    }

    /**
     * Moves the center to the time in a short animation; time-changed listeners hear each step
     * and the end of the animation.
     */
    public void animateCenterTime(final long timeMillis) {
        cancelCenterTimeAnimation();
        final long fromMillis = getCenterTime();
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CENTER_TIME_ANIMATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Linear from start to target; for example, 1000 to 2000 at fraction 0.25 gives
                // 1250. The move is passed as a difference from the current center, because
                // moveCenterTime takes a delta.
                long target = fromMillis + Math.round((timeMillis - fromMillis) * (double) animation.getAnimatedFraction());
                moveCenterTime(target - getCenterTime());
                notifyTimeChanged();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel too; this flag keeps a
            // cancelled jump from reporting onTimelineAnimationStopped.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A newer jump may already be stored here; only this animator's own reference is
                // cleared.
                if (centerTimeAnimator == animator) {
                    centerTimeAnimator = null;
                }
                if (!cancelled) {
                    notifyAnimationStopped();
                }
            }
        });
        centerTimeAnimator = animator;
        animator.start();
    }

    /**
     * Follows playback: timestampMillis is the time played since the first frame of the current
     * stream (0 at that frame, which restarts the animation). The center advances smoothly by the
     * played time; at the end of the timeline time-changed listeners hear onEndTimeReached.
     */
    public void setCenterTimeSyncronizedAnimation(long timestampMillis) {
        // Every timestamp updates the state, but the step loop is posted only when it is not
        // already running.
        playAnimationState.update(timestampMillis);
        if (!playAnimationRunning && playAnimationState.shouldStart()) {
            playAnimationRunning = true;
            mainHandler.post(playAnimationStep);
        }
    }

    /**
     * Stops following playback and tells the time-changed listeners.
     */
    public void stopPlayAnimation() {
        stopPlayAnimationSilently();
        notifyAnimationStopped();
    }

    /**
     * Keeps the center and visible span; the next timeline created starts with them.
     */
    public void saveCenterTimeAndWidth() {
        // Static fields, so the saved values outlive this view and are read by the next
        // constructor.
        savedCenterTimeMillis = getCenterTime();
        savedVisibleIntervalMillis = timeDefinition.getVisibleTimeIntervalMillis();
    }

    public void setWeekDayModeEnabled(boolean enabled) {
        DateTimeUtil.setWeekDayModeEnabled(enabled);
        // The center labels' width is measured when the marker is made.
        createSizedParts();
        invalidate();
    }

    // Export window

    /**
     * Shows the export window: the default length around the center, or ending at the center at
     * the end of the timeline.
     */
    public void enablePunchInOutMode() {
        punchInOutMode = true;
        if (isAtEndTime()) {
            timeDefinition.setDefaultExportInterval();
        } else {
            timeDefinition.setExportIntervalMarkerCentered();
        }
        invalidate();
    }

    public void disablePunchInOutMode() {
        punchInOutMode = false;
        invalidate();
    }

    /**
     * Starts the export window at the center.
     */
    public void setPunchInTime() {
        timeDefinition.setPunchInTimeMillis();
        invalidate();
    }

    /**
     * Ends the export window at the center.
     */
    public void setPunchOutTime() {
        timeDefinition.setPunchOutTimeMillis();
        invalidate();
    }

    public long getPunchInTimeInMillis() {
        return timeDefinition.getPunchInTimeMillis();
    }

    public long getPunchOutTimeInMillis() {
        return timeDefinition.getPunchOutTimeMillis();
    }

    // Internals

    private void createSizedParts() {
        // Before layout both sizes are 0 and nothing is built; onSizeChanged calls this again.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }
        // The center marker sits at half the width, where the center time is drawn.
        centerMarker = new CenterMarker(timeDefinition, textColor, centerBackgroundColor, centerLineColor,
                metricsHelper, getWidth() / 2);
        timeIntervalMarkers = new TimeIntervalMarkers(timeDefinition, textColor, markerLineColor, metricsHelper);
    }

    private void scrollBy(float distanceX) {
        // distanceX is positive when the finger moves left, which shows later times.
        if (timeDefinition.isCenterTimeOutOfBounds(-distanceX)) {
            return;
        }
        // For example, 10 px at about 3333.3 ms per pixel moves the center 33,333 ms later.
        moveCenterTime(Math.round(distanceX * getMillisPerPixel()));
        for (TimelineUserInteractionListener listener : userInteractionListeners) {
            // Scroll listeners get the rounded pixel distance, not a time.
            listener.onTimelineScrolled(Math.round(distanceX));
        }
        notifyTimeChanged();
    }

    private void moveCenterTime(long deltaMillis) {
        // The order matters: time first, then the timeboxes for the new span, then the status
        // under the new center, then the redraw.
        timeDefinition.updateVisibleTimeInterval(deltaMillis);
        refreshTimeboxes();
        updateCurrentTimeboxStatus();
        invalidate();
    }

    private void refreshTimeboxes() {
        timeboxManager.updateUiTimeboxes(timeDefinition, getMillisPerPixel(), true, false,
                findEventOutsideVisibleTimeline);
    }

    private void startUserInteraction() {
        if (userInteractionOngoing) {
            return;
        }
        // The flag is set first, so the listeners below already see isUserInteractionOngoing as
        // true.
        userInteractionOngoing = true;
        cancelCenterTimeAnimation();
        // Playback following stops without onTimelineAnimationStopped; the user now drives the
        // center.
        stopPlayAnimationSilently();
        for (TimelineUserInteractionListener listener : userInteractionListeners) {
            listener.onUserInteractionStarted();
        }
    }

    private void endUserInteraction() {
        if (!userInteractionOngoing) {
            return;
        }
        userInteractionOngoing = false;
        // Timeboxes are loaded again once the finger lifts, for wherever the gesture left the
        // view.
        refreshTimeboxes();
        for (TimelineUserInteractionListener listener : userInteractionListeners) {
            listener.onTimelineStopped();
        }
    }

    private void notifyClick(float x) {
        // The reported range is twice the slop wide; for example, a 24 px slop at 1000 ms per
        // pixel gives 48 s around the tapped time.
        long start = getTimeAt(x - touchSlop);
        long end = getTimeAt(x + touchSlop);
        for (TimelineUserInteractionListener listener : userInteractionListeners) {
            listener.onTimelineClick(start, end);
        }
    }

    private long getTimeAt(float x) {
        // The visible start plus x pixels scaled by milliseconds per pixel; x may lie outside the
        // view, giving times beyond the visible span.
        return getVisibleStartTime() + Math.round(x * (double) getMillisPerPixel());
    }

    private void notifyTimeChanged() {
        long centerTime = getCenterTime();
        for (TimeChangedListener listener : timeChangedListeners) {
            listener.onTimeChanged(centerTime);
        }
    }

    private void notifyAnimationStopped() {
        for (TimeChangedListener listener : timeChangedListeners) {
            listener.onTimelineAnimationStopped();
        }
    }

    private void stopPlayAnimationSilently() {
        playAnimationRunning = false;
        // The flag covers a step already running; removeCallbacks drops the one still queued.
        mainHandler.removeCallbacks(playAnimationStep);
        playAnimationState.clearAnimationData();
    }

    private void cancelCenterTimeAnimation() {
        if (centerTimeAnimator != null) {
            ValueAnimator animator = centerTimeAnimator;
            // The field is cleared before cancel, so onAnimationEnd's identity check leaves the
            // field alone and the cancelled flag suppresses the stop notice.
            centerTimeAnimator = null;
            animator.cancel();
        }
    }

    private void updateCurrentTimeboxStatus() {
        TimeboxStatus status = getCurrentTimeboxStatus();
        // Only a real change is reported, so repeated moves within one timebox stay silent.
        if (status != currentTimeboxStatus) {
            currentTimeboxStatus = status;
            if (currentTimeboxStatusChangedListener != null) {
                currentTimeboxStatusChangedListener.onCurrentTimeboxStatusChanged(status);
            }
        }
    }
}
