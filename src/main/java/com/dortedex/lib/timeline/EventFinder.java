/*
 * Looks up timeline events and timeboxes for one device serial number and video source, running
 * the database queries off the calling thread. Most requests go through a single background
 * executor and have their result posted to the main looper. The forward and backward playlist
 * lookups each use their own lazily created single-thread executor and call the listener on that
 * thread. Timebox fetches run on an executor the caller supplies and fill a cache keyed by timebox
 * start time. cancel() interrupts the recorded timebox and playlist tasks and empties that cache.
 */
package com.dortedex.lib.timeline;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.UiTimebox;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class EventFinder {

    /**
     * An empty exclusion set, so passing it to the filtered lookups keeps every event.
     */
    final static Set<UiEventType> NO_FILTER = new HashSet<>();

    private final String serialNumber;
    private final int videoSourceId;
    /**
     * Ranks candidate events when several match a time or span; it is handed on to the
     * TimelineUtil queries.
     */
    private final Comparator<EventDb> comparator;

    /**
     * Single thread, so the requests sent here run one at a time in submission order.
     */
    private final Executor bgExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cached timeboxes keyed by start time; it is concurrent because worker threads write it while
     * callers read it.
     */
    private final Map<Long, TimeboxDb> fetchTimeboxMap = new ConcurrentHashMap<>();
    /**
     * Guards timeboxFetchTasks, a plain ArrayList that callers on different threads append to and
     * that cancel() iterates.
     */
    private final Object timeBoxLock = new Object();

    /**
     * Created on first use by lazyLoadExecutorNextEventFinder; the matching task field holds the
     * last submission so the next call can cancel it.
     */
    private ExecutorService nextEventFinderExecutor;
    private Future nextEventFinderTask;

    private ExecutorService previousEventFinderExecutor;
    private Future previousEventFinderTask;
    /**
     * Every timebox fetch task submitted so far, kept so that cancel() can interrupt them.
     */
    private List<Future> timeboxFetchTasks = new ArrayList<>();

    EventFinder(String serialNumber, int videoSourceId, Comparator<EventDb> comparator) {
        this.serialNumber = serialNumber;
        this.videoSourceId = videoSourceId;
        this.comparator = comparator;
    }

    /**
     * Runs findNextEventToPlay on the background thread and delivers the event, or null, on the
     * main thread.
     */
    void findNextEventToPlayAsync(final long startTimeMillis, final long endTimeMillis, final long marginInMillis, final boolean onlyPositiveMargin, final EventFinderListener listener) {
        bgExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final EventDb eventDb = findNextEventToPlay(startTimeMillis, endTimeMillis, marginInMillis, onlyPositiveMargin);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEventToPlayFound(eventDb);
                    }
                });
            }
        });
    }

    /**
     * Finds the top event at currentTime after dropping the excluded types and reports it on the
     * main thread, or reports null if none is left.
     */
    void findScrubEventFilteredAsync(final long currentTime, final Set<UiEventType> eventFilter, final EventFinderListener listener) {
        bgExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<EventDb> eventsFiltered = TimelineUtil.getCurrentEvents(currentTime, serialNumber, videoSourceId, comparator);
                // An empty filter skips the copy; otherwise filterEvents removes the events whose
                // type is in the set.
                eventsFiltered = eventFilter.isEmpty() ? eventsFiltered
                        : filterEvents(eventsFiltered, eventFilter);
                final EventDb eventDb = eventsFiltered.isEmpty()
                        ? null : filterEvents(eventsFiltered, eventFilter).get(0);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScrubEventFound(eventDb);
                    }
                });
            }
        });
    }

    /**
     * Fetches the events in the span, drops the excluded types and posts the list to the main
     * thread.
     */
    void findPlaylistFilteredAsync(final long beforeTimeMillis, final long afterTimeMillis, final boolean isLimit,
                                         final Set<UiEventType> eventFilter, final EventFinderListener listener) {

        bgExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<EventDb> events = TimelineUtil.getNextEventsInSpan(beforeTimeMillis, afterTimeMillis, isLimit, serialNumber, videoSourceId, comparator);

                final List<EventDb> eventsFiltered = eventFilter.isEmpty() ? events : filterEvents(events, eventFilter);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlaylistFound(eventsFiltered);
                    }
                });
            }
        });

    }

    /**
     * Unlike the main-thread variants, the listener here is called directly on the backward
     * executor's thread.
     */
    void findBackwardPlaylistFilteredAsync(final long beforeTimeMillis, final long afterTimeMillis, final boolean isLimit,
                                           final Set<UiEventType> eventFilter, final EventFinderListener listener) {
        // Cancelling with interrupt before submitting keeps at most one backward request pending
        // on its single thread.
        if (previousEventFinderTask != null) {
            previousEventFinderTask.cancel(true);
        }

        previousEventFinderTask = lazyLoadExecutorPreviousEventFinder().submit(new Runnable() {
            @Override
            public void run() {
                final List<EventDb> events = TimelineUtil.getNextEventsInSpan(beforeTimeMillis, afterTimeMillis, isLimit, serialNumber, videoSourceId, comparator);

                listener.onPlaylistFound(eventFilter.isEmpty() ? events : filterEvents(events, eventFilter));
            }
        });
    }

    /**
     * Same as the backward variant but on a separate executor and task field, so requests in one
     * direction never cancel the other.
     */
    void findForwardPlaylistFilteredAsync(final long beforeTimeMillis, final long afterTimeMillis, final boolean isLimit,
                                          final Set<UiEventType> eventFilter, final EventFinderListener listener) {
        if (nextEventFinderTask != null) {
            nextEventFinderTask.cancel(true);
        }

        nextEventFinderTask = lazyLoadExecutorNextEventFinder().submit(new Runnable() {
            @Override
            public void run() {
                final List<EventDb> events = TimelineUtil.getNextEventsInSpan(beforeTimeMillis, afterTimeMillis, isLimit, serialNumber, videoSourceId, comparator);

                listener.onPlaylistFound(eventFilter.isEmpty() ? events : filterEvents(events, eventFilter));
            }
        });
    }

    /**
     * Loads every event in the range with entries sharing an id merged, and posts the list to the
     * main thread.
     */
    void findExportEventsAsync(final long startTimeMillis, final long endTimeMillis, final EventFinderListener listener) {
        bgExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<EventDb> result = findExportEvents(startTimeMillis, endTimeMillis);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEventsToExportFound(result);
                    }
                });
            }
        });
    }

    /**
     * Fetches the timebox covering pointInTime on the given executor and calls the listener there
     * with the timebox, or with null when none is found.
     */
    void fetchTimebox(final long pointInTime, final EventFinderListener listener, ExecutorService executorService) {
        // A cache hit calls the listener at once on the caller's thread and submits no task; since
        // the cache is keyed by start time, this only happens when pointInTime equals a cached
        // start.
        if (timeboxRetrievedFromCache(pointInTime, listener)) {
            return;
        }

        Future task = executorService.submit(new Runnable() {
            @Override
            public void run() {
                List<Long> times = new ArrayList<>();
                times.add(pointInTime);
                // TimeboxDb.get takes a sorted set of times, so the single point is wrapped in
                // one.
                List<TimeboxDb> timeboxDbs = TimeboxDb.get(new TreeSet<>(times), serialNumber, videoSourceId);

                final TimeboxDb fetchedTimeBox = timeboxDbs.isEmpty() ? null : timeboxDbs.get(0);
                if (fetchedTimeBox != null) {
                    // Keyed by the fetched box's own start, not by pointInTime, so later lookups
                    // of that start hit the cache.
                    fetchTimeboxMap.put(fetchedTimeBox.getStartTimeMillis(), fetchedTimeBox);
                }

                listener.onTimeboxFound(fetchedTimeBox);
            }
        });

        // Recorded after submit, so cancel() can interrupt the task even if it is still queued.
        synchronized (timeBoxLock) {
            timeboxFetchTasks.add(task);
        }
    }

    /**
     * Fetches the stored data for a UI timebox at the given zoom; the cache is read and written
     * under timebox.start, so repeated requests for the same box are served from the cache.
     */
    void fetchTimebox(final UiTimebox timebox, final float millisPerPixel, final EventFinderListener listener, ExecutorService executorService) {
        if (timeboxRetrievedFromCache(timebox.start, listener)) {
            return;
        }

        Future task = executorService.submit(new Runnable() {
            @Override
            public void run() {
                final TimeboxDb fetchedTimeBox = TimeboxDb.get(new Timebox(timebox.start, timebox.end, false, millisPerPixel), serialNumber, videoSourceId);
                if (fetchedTimeBox != null) {
                    fetchTimeboxMap.put(timebox.start, fetchedTimeBox);
                }

                listener.onTimeboxFound(fetchedTimeBox);
            }
        });

        synchronized (timeBoxLock) {
            timeboxFetchTasks.add(task);
        }
    }

    /**
     * Interrupts all recorded timebox tasks and the latest forward and backward playlist tasks;
     * work already queued on bgExecutor is left to finish.
     */
    void cancel() {
        synchronized (timeBoxLock) {
            for (Future timeboxTask : timeboxFetchTasks) {
                timeboxTask.cancel(true);
            }
        }

        if (nextEventFinderTask != null) {
            nextEventFinderTask.cancel(true);
        }
        if (previousEventFinderTask != null) {
            previousEventFinderTask.cancel(true);
        }

        // Cleared so that fetches after cancel() go back to the database.
        fetchTimeboxMap.clear();
    }

    /**
     * Picks the best event in a narrow window around currentTimeMillis and, failing that, looks
     * ahead to endTimeMillis. With current 1000 and margin 500, the window is 1001 to 1501 when
     * onlyPositiveMargin is set, otherwise 500 to 1500.
     */
    private EventDb findNextEventToPlay(long currentTimeMillis, long endTimeMillis, long marginInMillis, boolean onlyPositiveMargin) {
        AxisLog.v("Find next event to play.");

        long spanStart;
        long spanEnd;

        if (onlyPositiveMargin) {
            spanStart = currentTimeMillis + 1;
            spanEnd = spanStart + marginInMillis;
        } else {
            spanStart = currentTimeMillis - marginInMillis;
            spanEnd = currentTimeMillis + marginInMillis;
        }
        EventDb event = selectEventInNarrowSpan(spanStart, spanEnd);

        if (event == null) {
            // if we didn't have a event to select from a small time span, try to find the next event.
            event = findNextEventInSpan(currentTimeMillis, endTimeMillis, marginInMillis, onlyPositiveMargin);
        }

        return event;
    }

    /**
     * Every event row in the range, with rows sharing an id combined by mergeDuplicates.
     */
    private List<EventDb> findExportEvents(long startTime, long endTime) {
        return mergeDuplicates(EventDb.getAllEventsBetween(startTime, endTime, serialNumber, videoSourceId));
    }

    /**
     * Takes the first event starting between currentTimeMillis and endTimeMillis, then picks again
     * in a margin window around its start. The comparator may therefore return a different event
     * that overlaps that start, or null.
     */
    private EventDb findNextEventInSpan(long currentTimeMillis, long endTimeMillis, long marginInMillis, boolean onlyPositiveMargin) {
        AxisLog.v("Searching for next event.");

        EventDb nextEvent = TimelineUtil.findFirstEventWithStartTimeInSpan(currentTimeMillis, endTimeMillis, serialNumber, videoSourceId);

        if (nextEvent != null) {
            long spanStart, spanEnd;

            // Same window shape as in findNextEventToPlay, now centred on the found event's start
            // time.
            if (onlyPositiveMargin) {
                spanStart = nextEvent.getStartTimeMillis() + 1;
                spanEnd = spanStart + marginInMillis;
            } else {
                spanStart = nextEvent.getStartTimeMillis() - marginInMillis;
                spanEnd = nextEvent.getStartTimeMillis() + marginInMillis;
            }

            nextEvent = selectEventInNarrowSpan(spanStart, spanEnd);
        }

        return nextEvent;
    }

    private EventDb selectEventInNarrowSpan(long start, long end) {
        return TimelineUtil.getBestEventMatchInSpan(start, end, serialNumber, videoSourceId, comparator);
    }

    /**
     * Keeps the events whose type is not in eventFilter, in their original order; the set lists
     * types to exclude.
     */
    private List<EventDb> filterEvents(List<EventDb> eventsToFilter, final Set<UiEventType> eventFilter) {
        List<EventDb> filteredEvents = new ArrayList<>();
        for (EventDb eventDb : eventsToFilter) {
            if (!eventFilter.contains(eventDb.getUiEventType())) {
                filteredEvents.add(eventDb);
            }
        }

        return filteredEvents;
    }

    /**
     * Collapses events with equal ids into one by repeated merging; the returned list follows
     * HashMap order, not the input order.
     */
    private List<EventDb> mergeDuplicates(List<EventDb> eventsToCheck) {
        HashMap<String, EventDb> events = new HashMap<>();

        // merge events with the same event ID.
        for (EventDb event : eventsToCheck) {
            // For three rows with the same id, the third is merged with the result of merging the
            // first two.
            if (events.containsKey(event.getId())) {
                EventDb oldEventDb = events.get(event.getId());
                events.put(event.getId(), mergeEvents(event, oldEventDb));
            } else {
                events.put(event.getId(), event);
            }
        }

        return new ArrayList<>(events.values());
    }

    /**
     * Widens both time pairs to the earliest start and latest end. For example, starts of 100 and
     * 200 with ends of 150 and 300 give 100 to 300. Type, timebox, metadata, size and frame rate
     * come from eventA, the row met later in the loop.
     */
    private EventDb mergeEvents(EventDb eventA, EventDb eventB) {
        return new EventDb(eventA.getId(),
                Math.min(eventA.getOriginalStartTimeMillis(), eventB.getOriginalStartTimeMillis()),
                Math.max(eventA.getOriginalEndTimeMillis(), eventB.getOriginalEndTimeMillis()),
                Math.min(eventA.getStartTimeMillis(), eventB.getStartTimeMillis()),
                Math.max(eventA.getEndTimeMillis(), eventB.getEndTimeMillis()),
                eventA.getUiEventType(), eventA.getTimeboxDb(), eventA.getMetadata(), eventA.getWidth(), eventA.getHeight(), eventA.getFrameRate());
    }

    /**
     * The executor is created on the first forward request and then reused.
     */
    private ExecutorService lazyLoadExecutorNextEventFinder() {
        if (nextEventFinderExecutor == null) {
            nextEventFinderExecutor = Executors.newSingleThreadExecutor();
        }
        return nextEventFinderExecutor;
    }

    private ExecutorService lazyLoadExecutorPreviousEventFinder() {
        if (previousEventFinderExecutor == null) {
            previousEventFinderExecutor = Executors.newSingleThreadExecutor();
        }
        return previousEventFinderExecutor;
    }

    /**
     * Returns true only after the listener has received the cached timebox, which tells the caller
     * to skip the fetch.
     */
    private boolean timeboxRetrievedFromCache(long timeboxKey, EventFinderListener listener) {
        TimeboxDb storedTimebox = fetchTimeboxMap.get(timeboxKey);

        if (storedTimebox != null) {
            listener.onTimeboxFound(storedTimebox);
            return true;
        }

        return false;
    }

    /**
     * Callback for each lookup; which thread calls it depends on the method that was used, as
     * noted at each call site.
     */
    interface EventFinderListener {

        public void onEventToPlayFound(EventDb eventDb);
        public void onScrubEventFound(EventDb eventDb);
        public void onPlaylistFound(List<EventDb> events);
        public void onEventsToExportFound(List<EventDb> eventDb);
        public void onTimeboxFound(TimeboxDb timeboxDb);
    }

}
