/*
 * Keeps the timeboxes loaded for the visible part of a timeline, keyed by each timebox's start in
 * milliseconds, and starts a fetch for every timebox it adds. updateUiTimeboxes works out the
 * start keys for the visible range and drops entries outside it unless told to look beyond. It
 * then calls addMissingTimeboxes, which fetchTimebox also uses, starting from a given key. Any
 * entry that leaves the map, whether dropped, replaced or cleared, is first cancelled and has its
 * listener detached so it stops reporting status changes. updateUiTimeboxes does nothing until
 * setFetchTimeboxFromServer has been called.
 */
package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class TimeboxManager {

	private static final String TAG = "TimeboxManager";

	/**
	 * Thread-safe map guarded again by the synchronized methods; the values are Timebox objects
	 * built in addMissingTimeboxes and stored as UiTimebox.
	 */
	private Map<Long, UiTimebox> uiTimeboxMap = new ConcurrentHashMap<>();
	private TimeboxStatusChangedListener onTimeboxStatusChangedListener;
	private FetchTimeboxFromServer fetchTimeboxFromServer;

	public TimeboxManager(TimeboxStatusChangedListener onTimeboxStatusChangedListener) {
		this.onTimeboxStatusChangedListener = onTimeboxStatusChangedListener;
	}

	public void setFetchTimeboxFromServer(FetchTimeboxFromServer fetchTimeboxFromServer) {
		this.fetchTimeboxFromServer = fetchTimeboxFromServer;
	}

	/**
	 * zoomFactor goes into each new Timebox; reloadPartial rebuilds timeboxes that end past the
	 * end boundary, and findOutsideVisibleTimeline keeps entries whose keys fall outside the
	 * visible range.
	 */
	public void updateUiTimeboxes(TimeDefinition timeDefinition, final float zoomFactor, boolean useCache, final boolean reloadPartial, boolean findOutsideVisibleTimeline) {
		if (fetchTimeboxFromServer == null) {
			return;
		}
		Set<Long> startTimes = TimelineUtil.findTimeboxStartTimeKeys(
				timeDefinition.getVisibleBoundStartMillis(), timeDefinition.getVisibleBoundEndMillis(),
				timeDefinition.getEndTimeBoundaryMillis());

		if (!findOutsideVisibleTimeline) {
			removeTimeboxesOutOfBound(startTimes);
		}
		addMissingTimeboxes(startTimes, zoomFactor, timeDefinition.getEndTimeBoundaryMillis(), useCache,
				reloadPartial);
	}

	/**
	 * Returns the map's live values view rather than a snapshot, so callers see later additions
	 * and removals.
	 */
	public synchronized Collection<UiTimebox> getTimeboxes() {
		return uiTimeboxMap.values();
	}

	/**
	 * Scans in map order, not key order; since ranges are inclusive at both ends, a time exactly
	 * on a shared boundary lies in two timeboxes and which one comes back depends on iteration
	 * order.
	 */
	public synchronized UiTimebox getTimebox(long t) {
		for (UiTimebox timebox : uiTimeboxMap.values()) {
			if (isTimeboxOverlapping(timebox, t)) {
				return timebox;
			}
		}
		return null;
	}

	public synchronized void clearTimeboxes() {
		AxisLog.i(TAG, "Cancelling all timeboxes.");
		Iterator<Map.Entry<Long, UiTimebox>> iterator = uiTimeboxMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Long key = iterator.next().getKey();
			uiTimeboxMap.get(key).cancel();
			uiTimeboxMap.get(key).setTimeboxStatusChangedListener(null); // Remove listener, not needed anymore.
		}
		uiTimeboxMap.clear();
	}

	/**
	 * Both ends are inclusive.
	 */
	public boolean isTimeboxOverlapping(UiTimebox timebox, long t) {
		return t >= timebox.start && t <= timebox.end;
	}

	/**
	 * Builds keys from timeboxKey up to the visible end and adds only missing ones, always
	 * allowing the cache unless reloadPartial; it never removes entries.
	 */
	public void fetchTimebox(final long timeboxKey, long visibleBoundEndMillis, long endTimeBoundaryMillis, float zoomFactor, final boolean reloadPartial) {
		Set<Long> unsortedStartTimes = TimelineUtil.findTimeboxStartTimeKeys(timeboxKey, visibleBoundEndMillis,
				endTimeBoundaryMillis);

		Set<Long> startTimes = new TreeSet<>(unsortedStartTimes);
		addMissingTimeboxes(startTimes, zoomFactor, endTimeBoundaryMillis, true, reloadPartial);
	}

	/**
	 * An existing entry is kept unless reloadPartial is set and the timebox is partial. Example
	 * with the end boundary at 10:00: the 08:00–12:00 box is partial and is rebuilt, but an
	 * existing 04:00–08:00 box is skipped.
	 */
	private synchronized void addMissingTimeboxes(Set<Long> startTimes, float zoomFactor,
												  long endTimeBoundaryMillis, boolean useCache, boolean reloadPartial) {
		for (Long timeboxStart : startTimes) {
			long timeboxStartMillis = timeboxStart;
			long timeboxEndMillis = timeboxStart + TimelineUtil.TIMEBOX_WIDTH_MILLIS;
			// Partial when the end boundary falls before the timebox's nominal end.
			boolean partialTimebox = endTimeBoundaryMillis < timeboxEndMillis;

			boolean timeboxAlreadyExists = uiTimeboxMap.containsKey(timeboxStartMillis);
			if ((!reloadPartial && timeboxAlreadyExists) || (reloadPartial && timeboxAlreadyExists && !partialTimebox)) {
				continue;
			}

			Timebox timebox = new Timebox(timeboxStartMillis, timeboxEndMillis,
					partialTimebox, zoomFactor);
			timebox.setTimeboxStatusChangedListener(onTimeboxStatusChangedListener);
			// put returns the entry it displaced, which must be cancelled so two fetches don't
			// report for the same key.
			UiTimebox replacedTimebox = uiTimeboxMap.put(timeboxStartMillis, timebox);
			if (replacedTimebox != null) {
				replacedTimebox.cancel();
				replacedTimebox.setTimeboxStatusChangedListener(null); // Remove listener, not needed anymore.
			}
			// A reload skips the cache so a partial timebox gets fresh data.
			boolean includeCache = reloadPartial ? false : useCache;

			FetchTimeboxTask fetchTimeboxTask = new FetchTimeboxTask();
			fetchTimeboxTask.fetchTimebox(fetchTimeboxFromServer, timebox, includeCache);
		}
	}

	/**
	 * Removes through the iterator so the map is not changed behind the loop.
	 */
	private synchronized void removeTimeboxesOutOfBound(Set<Long> currentKeys) {
		Iterator<Map.Entry<Long, UiTimebox>> iterator = uiTimeboxMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Long key = iterator.next().getKey();
			if (!currentKeys.contains(key)) {
				uiTimeboxMap.get(key).cancel();
				uiTimeboxMap.get(key).setTimeboxStatusChangedListener(null); // Remove listener, not needed anymore.
				iterator.remove();
			}
		}
	}

}
