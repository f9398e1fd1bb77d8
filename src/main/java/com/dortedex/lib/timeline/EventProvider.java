/*
 * Tracks which event should play, which event lies under the timeline center while scrubbing,
 * which events fall between the punch-in and punch-out times, and two jump playlists of events
 * ahead of and behind the center. The constructor registers three listeners on the TimelineView,
 * and timeline callbacks start asynchronous lookups on three EventFinder instances. Their answers
 * come back through inner listener objects, which update this state and notify each registered
 * EventProviderListener. When jumping outside the visible timeline is allowed, playlists are built
 * from a fetched timebox, and an empty result retries on timeboxes shifted by four hours, up to a
 * fixed limit. The anchor and shifted timeboxes are read and written under objectLock, and
 * cleanup() unregisters the listeners and shuts down the lazily created executors.
 */
package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventProvider {
    /**
     * Orders events by ascending start time; this is the default order for the jump playlist
     * finder when no comparator is passed in.
     */
    private static final Comparator<EventDb> DEFAULT_START_TIME_COMPARATOR = new Comparator<EventDb>() {
        @Override
        public int compare(EventDb event, EventDb otherEvent) {
            return Long.compare(event.getStartTimeMillis(), otherEvent.getStartTimeMillis());
        }
    };

    /**
     * Orders events by their UiEventType's compareTo; this is the default for the current-event
     * and scrub finders when no comparator is passed in.
     */
    private static final Comparator<EventDb> DEFAULT_EVENT_PRIORITY_COMPARATOR = new Comparator<EventDb>() {
        @Override
        public int compare(EventDb event, EventDb otherEvent) {
            return event.getUiEventType().compareTo(otherEvent.getUiEventType());
        }
    };

    /**
     * The backward playlist search ends this far before the center, so an event starting right at
     * the center is not treated as lying behind it. The same margin delays moving a playing event
     * into the backward playlist in onTimeChanged.
     */
    private static final int EVENT_START_TIME_MARGIN_MILLIS = 2 * 1000;
    /**
     * isCloseToEndOfEvent is true when the center is less than this far from the current event's
     * end, on either side.
     */
    private static final int EVENT_END_TIME_MARGIN_MILLIS = 2 * 1000;
    /**
     * Caps the retry attempts in each direction; with a four-hour shift per attempt, 42 attempts
     * reach up to 168 hours away from the anchor timebox.
     */
    private static final int MAXIMUM_TIMEBOX_FETCH = 42;

    public interface EventProviderListener {
        void onCurrentEventChanged(EventDb currentEvent);
        void onScrubEventChanged(EventDb scrubEvent);
        void onEventsToExportUpdated();
        void onJumpPlaylistUpdated();
        void onJumpPlaylistLoadingChanged();
    }

    private final TimelineView timeline;
    /**
     * Used for the event to play and for the export events.
     */
    private final EventFinder eventFinder;
    private final EventFinder scrubEventFinder;
    /**
     * Used for both jump playlists and for the timebox fetches that anchor them.
     */
    private final EventFinder jumpPlaylistFinder;
    private final Set<UiEventType> scrubEventFilter;
    private final Set<UiEventType> jumpPlaylistFilter;

    /**
     * Chooses between two modes: playlists built from fetched timeboxes with retries, or playlists
     * limited to the visible window.
     */
    private boolean allowJumpOutsideVisibleTimeline;

    private EventDb currentEvent;
    private EventDb currentScrubEvent;
    /**
     * Anchor timebox for the four-hour retries. Null stops any further retry in
     * findFirstJumpTo...EventInTime and makes every DONE UI timebox count as needing a playlist
     * update.
     */
    private TimeboxDb currentTimebox = null;
    /**
     * Shifted timebox of the current forward retry. onTimeboxFetched compares a fetched timebox's
     * start against it to resume the search.
     */
    private UiTimebox nextTimeboxInTime;
    private UiTimebox previousTimeboxInTime;
    private final Object objectLock = new Object();

    /**
     * The head of the forward list is the next jump target. The tail of the backward list is the
     * previous one, because jumpToPreviousEvent removes the last element.
     */
    private final List<EventDb> forwardJumpPlaylist = Collections.synchronizedList(new ArrayList<EventDb>());
    private final List<EventDb> backwardJumpPlaylist = Collections.synchronizedList(new ArrayList<EventDb>());
    private final List<EventDb> exportEvents = Collections.synchronizedList(new ArrayList<EventDb>());

    /**
     * Loading flags keep the update methods from starting a second fetch in the same direction
     * while one is in progress.
     */
    private boolean isForwardPlaylistLoading;
    private boolean isBackwardPlaylistLoading;
    private ExecutorService timeboxForwardExecutor;
    private ExecutorService timeboxBackwardExecutor;
    /**
     * Retry counters for the shifted-timebox search; they are reset to 0 once a playlist result
     * ends the search or a fetch is cancelled.
     */
    private int findJumpToNextAttempt = 0;
    private int findJumpToPreviousAttempt = 0;

    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop is running.
     */
    private final List<EventProviderListener> eventProviderListeners = new CopyOnWriteArrayList<>();

    /**
     * Receives results for the current event, scrub event, export events and the anchor timebox.
     */
    private final EventFinder.EventFinderListener eventFinderListener = new EventFinder.EventFinderListener() {
        @Override
        public void onEventToPlayFound(EventDb eventDb) {
            // In allowed mode any found event becomes current. Otherwise it is accepted only while
            // the timeline's current timebox status is DONE, and it becomes null in any other
            // status.
            if(allowJumpOutsideVisibleTimeline) {
                currentEvent = eventDb;
            } else {
                currentEvent = timeline.getCurrentTimeboxStatus() == TimeboxStatus.DONE ? eventDb : null;
            }

            AxisLog.d(String.format("New current event %s.", currentEvent != null ? "with id: " + currentEvent.getId() : "is null"));
            notifyCurrentEventChanged();
        }

        @Override
        public void onScrubEventFound(EventDb eventDb) {
            // While the current timebox is not DONE the scrub event is cleared, and listeners are
            // told only if it was non-null before.
            if (timeline.getCurrentTimeboxStatus() != TimeboxStatus.DONE) {
                if (currentScrubEvent != null) {
                    currentScrubEvent = null;
                    notifyScrubEventChanged();
                }
                return;
            }

            // The XOR is true when exactly one of the old and new values is null. Otherwise a
            // change needs both non-null with different ids. If the old value is null and the new
            // is not, the XOR short-circuits before currentScrubEvent.getId() is reached.
            if (currentScrubEvent == null ^ eventDb == null ||
                    eventDb != null && !eventDb.getId().equals(currentScrubEvent.getId())) {
                currentScrubEvent = eventDb;
                notifyScrubEventChanged();
            }
        }

        // Intentionally empty, because playlist results go to the forward and backward finder
        // listeners instead.
        @Override
        public void onPlaylistFound(List<EventDb> eventDbs) {

        }

        @Override
        public void onEventsToExportFound(List<EventDb> eventDbs) {
            // Replaces the export list in place, so the reference handed out by getExportEvents
            // stays current.
            exportEvents.clear();
            exportEvents.addAll(eventDbs);
            notifyEventsToExportUpdated();
        }

        @Override
        public void onTimeboxFound(TimeboxDb timeboxDb) {
            // The anchor timebox matters only in allowed mode.
            if (!allowJumpOutsideVisibleTimeline) {
                return;
            }

            synchronized (objectLock) {
                currentTimebox = timeboxDb;
            }
            // Both playlist updates are clamped to the timeline's overall range; with a null
            // timebox they fall back to the visible window clipped to that range.
            if (timeboxDb != null) {
                updateForwardJumpPlaylistFromCenterTimeAsync(Math.min(timeboxDb.getEndTimeMillis(), timeline.getEndTime()));
                updateBackwardJumpPlaylistToCenterTimeAsync(Math.max(timeboxDb.getStartTimeMillis(), timeline.getStartTime()));
            } else {
                updateForwardJumpPlaylistFromCenterTimeAsync(getBoundedEndTime());
                updateBackwardJumpPlaylistToCenterTimeAsync(getBoundedStartTime());
            }
        }
    };

    /**
     * Base for the playlist listeners; it ignores the callbacks that only eventFinderListener
     * handles.
     */
    private abstract class JumpPlayListFinder implements EventFinder.EventFinderListener {
        @Override
        public void onEventToPlayFound(EventDb eventDb) {}

        @Override
        public void onScrubEventFound(EventDb eventDb) {}

        @Override
        public void onEventsToExportFound(List<EventDb> eventDbs) {}
    }

    private final JumpPlayListFinder forwardJumpPlayListFinder = new JumpPlayListFinder() {
        @Override
        public void onPlaylistFound(List<EventDb> eventDbs) {
            // The playing event is dropped from the results before they replace the forward list.
            filterEventsOnCurrentEvent(eventDbs);
            forwardJumpPlaylist.clear();
            forwardJumpPlaylist.addAll(eventDbs);
            notifyJumpPlaylistUpdated();

            // An empty result in allowed mode means no event was found yet, so the counter is
            // incremented and the next timebox four hours later is tried. Any other result ends
            // the search, clears the shifted timebox and refreshes the event to play, whose end
            // time depends on the forward list's head.
            if (eventDbs.isEmpty() && shouldRetryEventFetchForward()) {
                findFirstJumpToNextEventInTime(++findJumpToNextAttempt);
            } else {
                isForwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();
                findJumpToNextAttempt = 0;
                synchronized (objectLock) {
                    nextTimeboxInTime = null;
                }

                findNextEventAsync();
            }
        }

        @Override
        public void onTimeboxFound(TimeboxDb timeboxDb) {
            // A null timebox means its data is not available yet, so the timeline is asked to load
            // the shifted range. The reload flag is set when that range ends after the timeline
            // end. onTimeboxFetched resumes the search once that timebox is DONE.
            if (timeboxDb == null) {
                synchronized (objectLock) {
                    if (nextTimeboxInTime != null) {
                        boolean reloadTimebox = timeline.getEndTime() < nextTimeboxInTime.end;
                        timeline.requestATimeBox(
                                nextTimeboxInTime.start,
                                nextTimeboxInTime.end,
                                timeline.getEndTime(),
                                reloadTimebox);
                    }
                }
                return;
            }

            long startTimeToFind;
            // If the center lies inside the timebox, the search starts at the center so that
            // events behind it are not included in the forward list.
            if (isCenterWithinTimebox(timeboxDb)) {
                startTimeToFind = timeline.getCenterTime();
            } else {
                startTimeToFind = timeboxDb.getStartTimeMillis();
            }

            // The end is clamped to the timeline end so that no event beyond the timeline enters
            // the forward list.
            jumpPlaylistFinder.findForwardPlaylistFilteredAsync(startTimeToFind,
                    Math.min(timeboxDb.getEndTimeMillis(), timeline.getEndTime()),
                    true,
                    jumpPlaylistFilter,
                    forwardJumpPlayListFinder);
        }
    };

    private final JumpPlayListFinder backwardJumpPlayListFinder = new JumpPlayListFinder() {

        @Override
        public void onPlaylistFound(List<EventDb> eventDbs) {
            // Unlike the forward path, the backward list is not filtered against the current
            // event.
            backwardJumpPlaylist.clear();
            backwardJumpPlaylist.addAll(eventDbs);
            notifyJumpPlaylistUpdated();

            if (eventDbs.isEmpty() && shouldRetryEventFetchBackward()) {
                findFirstJumpToPreviousEventInTime(++findJumpToPreviousAttempt);
            } else {
                isBackwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();
                findJumpToPreviousAttempt = 0;
                synchronized (objectLock) {
                    previousTimeboxInTime = null;
                }
            }
        }

        @Override
        public void onTimeboxFound(TimeboxDb timeboxDb) {
            // Same recovery as the forward path, except the timeline is never asked to reload.
            if (timeboxDb == null) {
                synchronized (objectLock) {
                    if (previousTimeboxInTime != null) {
                        timeline.requestATimeBox(
                                previousTimeboxInTime.start,
                                previousTimeboxInTime.end,
                                timeline.getEndTime(),
                                false);
                    }
                }
                return;
            }

            long endTimeToFind;
            // Inside the timebox, the search stops two seconds before the center so that events at
            // or just before the center stay out of the backward list.
            if (isCenterWithinTimebox(timeboxDb)) {
                endTimeToFind = timeline.getCenterTime() - EVENT_START_TIME_MARGIN_MILLIS;
            } else {
                endTimeToFind = timeboxDb.getEndTimeMillis();
            }

            jumpPlaylistFinder.findBackwardPlaylistFilteredAsync(
                    Math.max(timeline.getStartTime(), timeboxDb.getStartTimeMillis()),
                    endTimeToFind,
                    false,
                    jumpPlaylistFilter,
                    backwardJumpPlayListFinder);
        }
    };

    private final TimeboxStatusChangedListener timeboxStatusChangedListener = new TimeboxStatusChangedListener() {
        @Override
        public void onTimeboxStatusChanged(UiTimebox uiTimebox) {
            // Work is done only when a UI timebox finishes. The event to play is searched only if
            // there is none yet.
            if (uiTimebox.getStatus() == TimeboxStatus.DONE) {
                if (currentEvent == null) {
                    findNextEventAsync();
                }
                // Playlists are refreshed when no anchor exists or this UI timebox is the anchor.
                // They are skipped while either direction is still loading, to avoid overlapping
                // fetches.
                if (isUpdateJumpPlaylistNeeded(uiTimebox)) {
                    if (!isBackwardPlaylistLoading && !isForwardPlaylistLoading) {
                        updateJumpPlaylistsAsync();
                    } else {
                        AxisLog.d("Ignored updating playlists after UI timebox was done, loading already ongoing");
                    }
                }
                findEventsToExportAsync();
                findCurrentScrubEventAsync();
            }
        }

        @Override
        public void onTimeboxFetched(UiTimebox timebox) {
            if (timebox.getStatus() == TimeboxStatus.DONE) {
                synchronized (objectLock) {
                    // A fetched timebox starting exactly at the pending forward shift resumes the
                    // search with the current counter, not an incremented one.
                    if (nextTimeboxInTime != null && timebox.start == nextTimeboxInTime.start) {
                        findFirstJumpToNextEventInTime(findJumpToNextAttempt);
                    }
                    // The backward check uses <=, so any fetched timebox starting at or before the
                    // pending backward shift resumes that search.
                    if (previousTimeboxInTime != null && timebox.start <= previousTimeboxInTime.start) {
                        findFirstJumpToPreviousEventInTime(findJumpToPreviousAttempt);
                    }
                }
            }
        }

        // Compares only start times to decide whether a UI timebox is the anchor.
        private boolean isUpdateJumpPlaylistNeeded(UiTimebox uiTimebox) {
            synchronized (objectLock) {
                return currentTimebox == null
                        || uiTimebox.start == currentTimebox.getStartTimeMillis();
            }
        }
    };

    private final TimelineUserInteractionListener timelineUserInteractionListener = new TimelineUserInteractionListener() {
        @Override
        public void onUserInteractionStarted() {
            findCurrentScrubEventAsync();
        }

        @Override
        public void onTimelineStopped() {
            // Once the timeline stops, the anchor is cleared and the event to play and both
            // playlists are looked up again from the new center.
            clearCurrentTimebox();

            findNextEventAsync();
            updateJumpPlaylistsAsync();
        }

        @Override
        public void onTimelineClick(long startInMillis, long endInMillis) {}

        @Override
        public void onTimelineZoomed() {}

        @Override
        public void onTimelineScrolled(int scrollDistance) {}
    };

    private final TimeChangedListener timeChangedListener = new TimeChangedListener() {
        // Playback time updates closer than one second to the last handled one are ignored, which
        // throttles playlist work.
        private static final long MIN_TIMESTAMP_DIFF_MILLIS = 1000;
        private long lastTimeStamp;

        @Override
        public void onTimeChanged(long timeInMillis) {
            // While the user drags, only the scrub event is looked up. The timestamp is still
            // recorded so that the first update afterwards is measured from the drag position.
            if (timeline.isUserInteractionOngoing()) {
                lastTimeStamp = timeInMillis;
                findCurrentScrubEventAsync();
                return;
            }
            // Example: last handled 10_000 ms and new 10_500 ms gives a difference of 500, which
            // is below 1000, so the update is ignored.
            if (Math.abs(timeInMillis - lastTimeStamp) < MIN_TIMESTAMP_DIFF_MILLIS) {
                return;
            }

            lastTimeStamp = timeInMillis;

            if(allowJumpOutsideVisibleTimeline) {
                // Applies when the current event is still running and its type is not in
                // jumpPlaylistFilter.
                if(currentEvent != null && currentEvent.getEndTimeMillis() > timeInMillis &&
                        !jumpPlaylistFilter.contains(currentEvent.getUiEventType())) {
                    // With an empty backward list, the playing event is added once its start has
                    // passed. Otherwise it must be more than two seconds past its start.
                    if(backwardJumpPlaylist.isEmpty() && currentEvent.getStartTimeMillis() < timeInMillis) {
                        updateBackPlaylist(currentEvent);

                    } else if(currentEvent.getStartTimeMillis() + EVENT_START_TIME_MARGIN_MILLIS < timeInMillis) {
                        updateBackPlaylist(currentEvent);
                    }
                } else { // If not then the playing event will be the next event
                    // Otherwise the forward head is moved to the backward list once its start time
                    // has passed.
                    if(!forwardJumpPlaylist.isEmpty() && forwardJumpPlaylist.get(0).getStartTimeMillis() < timeInMillis) {
                        updateBackPlaylist(forwardJumpPlaylist.remove(0));
                    }
                }
            } else {
                // In visible-window mode both playlists are simply rebuilt on every throttled time
                // change.
                updateJumpPlaylistsAsync();
            }
        }

        @Override
        public void onEndTimeReached() {

        }

        @Override
        public void onTimelineAnimationStopped() {
            // After an animation the UI timeboxes are refreshed without forcing a reload, and the
            // playlists are rebuilt for the new center.
            timeline.updateUiTimeboxes(false);
            updateJumpPlaylistsAsync();
        }
    };

    /**
     * Builds three finders for the same device and source, substituting a default comparator for
     * each null one. The mode flag comes from the timeline.
     */
    public EventProvider(String deviceId,
                         int videoSourceId,
                         TimelineView timeline,
                         Comparator<EventDb> currentEventComparator,
                         Comparator<EventDb> scrubEventComparator,
                         Comparator<EventDb> jumpPlaylistComparator,
                         Set<UiEventType> scrubEventFilter,
                         Set<UiEventType> jumpPlaylistFilter) {
        this(timeline, scrubEventFilter, jumpPlaylistFilter,
                new EventFinder(
                        deviceId,
                        videoSourceId,
                        currentEventComparator != null ? currentEventComparator : DEFAULT_EVENT_PRIORITY_COMPARATOR),
                new EventFinder(
                        deviceId,
                        videoSourceId,
                        scrubEventComparator != null ? scrubEventComparator : DEFAULT_EVENT_PRIORITY_COMPARATOR),
                new EventFinder(
                        deviceId,
                        videoSourceId,
                        jumpPlaylistComparator != null ? jumpPlaylistComparator : DEFAULT_START_TIME_COMPARATOR),
                timeline.findEventOutsideVisibleTimeline());
    }

    /**
     * Accepts the finders directly, so callers in this package can supply their own. It registers
     * on the timeline, then starts the first event and playlist lookups.
     */
    EventProvider(
            TimelineView timeline,
            Set<UiEventType> scrubEventFilter,
            Set<UiEventType> jumpPlaylistFilter,
            EventFinder eventFinder,
            EventFinder scrubEventFinder,
            EventFinder jumpPlaylistFinder,
            boolean allowJumpOutsideVisibleTimeline) {
        this.timeline = timeline;
        this.timeline.addTimeboxStatusChangedListener(timeboxStatusChangedListener);
        this.timeline.addTimelineUserInteractionListener(timelineUserInteractionListener);
        this.timeline.addTimeChangedListener(timeChangedListener);
        this.eventFinder = eventFinder;
        this.scrubEventFinder = scrubEventFinder;
        this.jumpPlaylistFinder = jumpPlaylistFinder;
        // Null filters become EventFinder.NO_FILTER, so later calls never pass null to the
        // finders.
        this.scrubEventFilter = scrubEventFilter != null ? scrubEventFilter : EventFinder.NO_FILTER;
        this.jumpPlaylistFilter = jumpPlaylistFilter != null ? jumpPlaylistFilter : EventFinder.NO_FILTER;
        this.allowJumpOutsideVisibleTimeline = allowJumpOutsideVisibleTimeline;

        findNextEventAsync();
        updateJumpPlaylistsAsync();
    }

    public EventDb getCurrentEvent() {
        return currentEvent;
    }

    public EventDb getCurrentScrubEvent() {
        return currentScrubEvent;
    }

    public boolean forwardJumpEventExists() {
        return !forwardJumpPlaylist.isEmpty();
    }

    public boolean backwardJumpEventExists() {
        return !backwardJumpPlaylist.isEmpty();
    }

    /**
     * Cancels pending playlist fetches and resets every cached result. Listeners are notified
     * about the current event, playlists and export events, but not about the scrub event.
     */
    public void invalidateEvents() {
        cancelJumpFetch();
        currentEvent = null;
        currentScrubEvent = null;
        clearCurrentTimebox();
        forwardJumpPlaylist.clear();
        backwardJumpPlaylist.clear();
        exportEvents.clear();

        notifyCurrentEventChanged();
        notifyJumpPlaylistUpdated();
        notifyEventsToExportUpdated();
    }

    public List<EventDb> getExportEvents() {
        return exportEvents;
    }

    /**
     * In allowed mode with a non-empty forward list, the search for the event to play ends at the
     * next jump target's end. Otherwise it ends at the visible window clipped to the timeline
     * range.
     */
    public void findNextEventAsync() {
        long endTime;
        if(allowJumpOutsideVisibleTimeline && !forwardJumpPlaylist.isEmpty()) {
            endTime = forwardJumpPlaylist.get(0).getEndTimeMillis();
        } else {
            endTime = getBoundedEndTime();
        }

        findNextEvent(endTime);
    }

    public void findCurrentScrubEventAsync() {
        // Scrub lookups are skipped entirely when the static scrubbing flag on TimelineView is
        // off.
        if (!TimelineView.scrubbingEnabled) {
            return;
        }

        scrubEventFinder.findScrubEventFilteredAsync(timeline.getCenterTime(), scrubEventFilter, eventFinderListener);
    }

    public void findEventsToExportAsync() {
        // Covers the timeline's punch-in to punch-out range. The result replaces exportEvents
        // through onEventsToExportFound.
        eventFinder.findExportEventsAsync(timeline.getPunchInTimeInMillis(), timeline.getPunchOutTimeInMillis(), eventFinderListener);
    }

    /**
     * Clearing the anchor stops any running shifted-timebox retry. The removed head is reported as
     * found, so in visible-window mode it becomes current only while the timebox is DONE. A
     * follow-up lookup then runs within that event's time span.
     */
    public void jumpToNextEvent() {
        if (!forwardJumpEventExists()) {
            return;
        }

        clearCurrentTimebox();

        EventDb event = forwardJumpPlaylist.remove(0);
        eventFinderListener.onEventToPlayFound(event);
        eventFinder.findNextEventToPlayAsync(
                event.getStartTimeMillis(),
                event.getEndTimeMillis(),
                (long) timeline.getMillisPerPixel(),
                false,
                eventFinderListener);
        notifyJumpPlaylistUpdated();
    }

    public void jumpToPreviousEvent() {
        if (!backwardJumpEventExists()) {
            return;
        }

        clearCurrentTimebox();

        // Takes the last element, the jump target nearest behind the center.
        EventDb event = backwardJumpPlaylist.remove(backwardJumpPlaylist.size() - 1);
        eventFinderListener.onEventToPlayFound(event);
        eventFinder.findNextEventToPlayAsync(
                event.getStartTimeMillis(),
                event.getEndTimeMillis(),
                (long) timeline.getMillisPerPixel(),
                false,
                eventFinderListener);
        notifyJumpPlaylistUpdated();
    }

    public EventDb nextEvent() {
        return forwardJumpEventExists() ? forwardJumpPlaylist.get(0) : null;
    }

    /**
     * Example: end 60_000 ms and center 58_500 ms gives a difference of 1500, which is below 2000,
     * so the result is true. It is also true when the center is up to two seconds past the end.
     */
    public boolean isCloseToEndOfEvent() {
        if (currentEvent == null) {
            return false;
        }

        return Math.abs(currentEvent.getEndTimeMillis() - timeline.getCenterTime()) < EVENT_END_TIME_MARGIN_MILLIS;
    }

    public void addEventProviderListener(EventProviderListener listener) {
        eventProviderListeners.add(listener);
    }

    public void removeEventProviderListener(EventProviderListener listener) {
        eventProviderListeners.remove(listener);
    }

    /**
     * After this call no timeline callbacks reach the provider. The executors are shut down and
     * set to null, so a later fetch would create new ones.
     */
    public void cleanup() {
        timeline.removeTimeboxStatusChangedListener(timeboxStatusChangedListener);
        timeline.removeTimelineUserInteractionListener(timelineUserInteractionListener);
        timeline.removeTimeChangedListener(timeChangedListener);
        currentEvent = null;
        cancelJumpFetch();
        if (timeboxForwardExecutor != null) {
            timeboxForwardExecutor.shutdown();
            timeboxForwardExecutor = null;
        }
        if (timeboxBackwardExecutor != null) {
            timeboxBackwardExecutor.shutdown();
            timeboxBackwardExecutor = null;
        }
    }

    public void removeNextEventInForwardJumpPlaylist() {
        if (forwardJumpEventExists()) {
            forwardJumpPlaylist.remove(0);
        }
    }

    /**
     * In allowed mode this only fetches the timebox at the center. Its result arrives in
     * eventFinderListener.onTimeboxFound, which starts both directional updates. The
     * visible-window path queries both directions directly and never sets the loading flags.
     */
    public void updateJumpPlaylistsAsync() {
        if(allowJumpOutsideVisibleTimeline) {
            jumpPlaylistFinder.fetchTimebox(timeline.getCenterTime(), eventFinderListener, lazyLoadExecutorForwardTimeBox());
        } else {
            jumpPlaylistFinder.findPlaylistFilteredAsync(
                    timeline.getCenterTime(),
                    getBoundedEndTime(),
                    true,
                    jumpPlaylistFilter,
                    forwardJumpPlayListFinder);
            jumpPlaylistFinder.findPlaylistFilteredAsync(
                    getBoundedStartTime(),
                    timeline.getCenterTime() - EVENT_START_TIME_MARGIN_MILLIS,
                    false,
                    jumpPlaylistFilter,
                    backwardJumpPlayListFinder);
        }
    }

    /**
     * Besides cancelling the finder, resets the anchor, the counters, the loading flags and the
     * shifted timeboxes, so a new search starts from scratch. Listeners are not told that the
     * loading flags changed.
     */
    public void cancelJumpFetch() {
        if(jumpPlaylistFinder != null) {
            jumpPlaylistFinder.cancel();
        }
        clearCurrentTimebox();

        findJumpToNextAttempt = 0;
        findJumpToPreviousAttempt = 0;

        isForwardPlaylistLoading = false;
        isBackwardPlaylistLoading = false;
        synchronized (objectLock) {
            previousTimeboxInTime = null;
            nextTimeboxInTime = null;
        }
    }

    public boolean isForwardPlaylistLoading() {
        return isForwardPlaylistLoading;
    }

    public boolean isBackwardPlaylistLoading() {
        return isBackwardPlaylistLoading;
    }

    /**
     * Returns the later of the timeline start and the visible start, so the range stays inside
     * both.
     */
    private long getBoundedStartTime() {
        return Math.max(timeline.getStartTime(), timeline.getVisibleStartTime());
    }

    /**
     * Returns the earlier of the timeline end and the visible end.
     */
    private long getBoundedEndTime() {
        return Math.min(timeline.getEndTime(), timeline.getVisibleEndTime());
    }

    /**
     * Sets the loading flag and notifies before starting the search from the center. A request
     * made while loading is dropped, not queued.
     */
    private void updateForwardJumpPlaylistFromCenterTimeAsync(long endTime) {
        if(isForwardPlaylistLoading) {
            AxisLog.w("Forward jump playlist loading already ongoing, ignore update request");
            return;
        }

        isForwardPlaylistLoading = true;
        notifyJumpPlaylistLoadingChanged();
        jumpPlaylistFinder.findPlaylistFilteredAsync(timeline.getCenterTime(), endTime, true, jumpPlaylistFilter,
                forwardJumpPlayListFinder);
    }

    private void updateBackwardJumpPlaylistToCenterTimeAsync(long startTime) {
        if(isBackwardPlaylistLoading) {
            AxisLog.w("Backward jump playlist loading already ongoing, ignore update request");
            return;
        }

        isBackwardPlaylistLoading = true;
        notifyJumpPlaylistLoadingChanged();
        // Searches from the given start up to two seconds before the center.
        jumpPlaylistFinder.findPlaylistFilteredAsync(startTime, timeline.getCenterTime() - EVENT_START_TIME_MARGIN_MILLIS, false, jumpPlaylistFilter,
                backwardJumpPlayListFinder);
    }

    /**
     * Stops and clears loading when there is no anchor, on attempt 0, past the cap, or once the
     * forward list has events. Example: anchor 0 to 14_400_000 ms at attempt 2 gives a shifted
     * range of 28_800_000 to 43_200_000 ms.
     */
    private void findFirstJumpToNextEventInTime(int attempt) {
        synchronized (objectLock) {
            if (currentTimebox == null
                    || attempt == 0
                    || findJumpToNextAttempt > MAXIMUM_TIMEBOX_FETCH
                    || !forwardJumpPlaylist.isEmpty()) {
                isForwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();

                return;
            }

            AxisLog.d("Trying to find first jump to next event time box attempt: " + attempt);
            // Each attempt shifts the timebox forward by four hours
            nextTimeboxInTime = new UiTimebox(
                    currentTimebox.getStartTimeMillis() + 14400000 * attempt,
                    currentTimebox.getEndTimeMillis() + 14400000 * attempt);

            // Beyond the timeline end there is nothing to find, so the search is abandoned and the
            // counter reset.
            if (timeline.getEndTime() < nextTimeboxInTime.start) {
                findJumpToNextAttempt = 0;
                isForwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();
                return;
            }
            // The fetch is started while objectLock is held. Its result arrives in
            // forwardJumpPlayListFinder.onTimeboxFound.
            jumpPlaylistFinder.fetchTimebox(nextTimeboxInTime, timeline.getMillisPerPixel(), forwardJumpPlayListFinder, lazyLoadExecutorForwardTimeBox());
        }
    }

    /**
     * Mirrors the forward search, shifting the anchor back in time.
     */
    private void findFirstJumpToPreviousEventInTime(int attempt) {
        synchronized (objectLock) {
            if (currentTimebox == null
                    || attempt == 0
                    || findJumpToPreviousAttempt > MAXIMUM_TIMEBOX_FETCH
                    || !backwardJumpPlaylist.isEmpty()) {
                isBackwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();

                return;
            }

            AxisLog.d("Trying to find first jump to previous event time box attempt: " + attempt);
            // Each attempt shifts the timebox backward by four hours
            previousTimeboxInTime = new UiTimebox(
                    currentTimebox.getStartTimeMillis() - 14400000 * attempt,
                    currentTimebox.getEndTimeMillis() - 14400000 * attempt);
            // The backward search is abandoned once the whole shifted range ends before the
            // timeline start.
            if (timeline.getStartTime() > previousTimeboxInTime.end) {
                findJumpToPreviousAttempt = 0;
                isBackwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();
                return;
            }
            jumpPlaylistFinder.fetchTimebox(previousTimeboxInTime, timeline.getMillisPerPixel(), backwardJumpPlayListFinder, lazyLoadExecutorBackwardTimeBox());
        }
    }

    /**
     * Each notifier iterates a snapshot of the copy-on-write listener list and passes the field's
     * value at the time of the call.
     */
    private void notifyCurrentEventChanged() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onCurrentEventChanged(currentEvent);
        }
    }

    private void notifyScrubEventChanged() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onScrubEventChanged(currentScrubEvent);
        }
    }

    private void notifyJumpPlaylistUpdated() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onJumpPlaylistUpdated();
        }
    }

    private void notifyEventsToExportUpdated() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onEventsToExportUpdated();
        }
    }

    private void notifyJumpPlaylistLoadingChanged() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onJumpPlaylistLoadingChanged();
        }
    }

    /**
     * Removes the currently playing event from the playlist once the center time has reached its original start time.
     * @param events is the list of events in the playlist
     */
    private void filterEventsOnCurrentEvent(List<EventDb> events) {
        // Reads currentEvent into a local once, so every check below sees the same event.
        final EventDb current = currentEvent;

        if (current == null || timeline.getCenterTime() < current.getOriginalStartTimeMillis()) {
            return;
        }

        // Removes an entry only when both its id and its start time match the current event; the
        // same id with a different start stays.
        Iterator<EventDb> itr = events.iterator();
        while(itr.hasNext()) {
            EventDb event = itr.next();
            if (current.getId().equals(event.getId())) {
                if (current.getStartTimeMillis() == event.getStartTimeMillis()) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * A single-thread executor, so forward timebox fetches run one at a time in the order
     * submitted.
     */
    private ExecutorService lazyLoadExecutorForwardTimeBox() {
        if (timeboxForwardExecutor == null) {
            timeboxForwardExecutor = Executors.newSingleThreadExecutor();
        }
        return timeboxForwardExecutor;
    }

    private ExecutorService lazyLoadExecutorBackwardTimeBox() {
        if (timeboxBackwardExecutor == null) {
            timeboxBackwardExecutor = Executors.newSingleThreadExecutor();
        }
        return timeboxBackwardExecutor;
    }

    /**
     * Retries happen only in allowed mode and only while the counter is below 42.
     */
    private boolean shouldRetryEventFetchForward() {
        return MAXIMUM_TIMEBOX_FETCH > findJumpToNextAttempt && allowJumpOutsideVisibleTimeline;
    }

    private boolean shouldRetryEventFetchBackward() {
        return MAXIMUM_TIMEBOX_FETCH > findJumpToPreviousAttempt && allowJumpOutsideVisibleTimeline;
    }

    /**
     * Both comparisons are strict, so a center equal to the timebox start counts as outside. The
     * forward search then starts at the timebox start, which has the same value.
     */
    private boolean isCenterWithinTimebox(TimeboxDb timeboxDb) {
        return timeline.getCenterTime() < timeboxDb.getEndTimeMillis()
                && timeline.getCenterTime() > timeboxDb.getStartTimeMillis();
    }

    private void findNextEvent(long endTime) {
        // Near the end of the current event, the search starts at that event's end so that the
        // finishing event is not chosen again.
        long startTime = isCloseToEndOfEvent() ? currentEvent.getEndTimeMillis() : timeline.getCenterTime();
        eventFinder.findNextEventToPlayAsync(startTime,
                endTime,
                (long) timeline.getMillisPerPixel(),
                true,
                eventFinderListener);
    }

    private void clearCurrentTimebox() {
        synchronized (objectLock) {
            currentTimebox = null;
        }
    }

    /**
     * Skips events the backward list already contains, as judged by EventDb's equals. This keeps
     * repeated time updates from adding the same playing event twice.
     */
    private void updateBackPlaylist(EventDb eventDb) {
        if(backwardJumpPlaylist.contains(eventDb)) {
            return;
        }

        backwardJumpPlaylist.add(eventDb);
        notifyJumpPlaylistUpdated();
    }

}
