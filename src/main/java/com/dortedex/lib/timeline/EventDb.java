/*
 * Represents one timeline event row belonging to a TimeboxDb and moves it to and from the EVENT
 * table of a content provider. The static query methods build a selection on start_time, end_time
 * and timebox_id, then turn the returned cursor into instances through getEvents. The save methods
 * go the other way through toContentValues. Those query and insert methods hold one static lock
 * for the whole provider call. String timestamps are turned into epoch milliseconds by toMillis
 * before construction.
 */
package com.dortedex.lib.timeline;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;
import com.dortedex.lib.timeline.content.UiEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Instances compare by start time in descending order, while equals and hashCode use every field,
 * including the timebox.
 */
public class EventDb implements Comparable<EventDb> {

	/**
	 * Window applied on each side of the timebox start by isStartTimeTruncated.
	 */
	private static final int TRUNKATE_MARGIN_MILLIS = 3000;

	/**
	 * One monitor shared by all instances, so within this process only one query or insert that
	 * holds it runs at a time.
	 */
	private static final Object LOCK = new Object();

	private String id;
	/**
	 * The original times drive getLengthMillis and can differ from the start and end times that
	 * queries filter on and toUiEvent exposes.
	 */
	private long originalStartTimeMillis;
	private long originalEndTimeMillis;
	private long startTimeMillis;
	private long endTimeMillis;
	private TimeboxDb timeboxDb;
	private UiEventType uiEventType;
	/**
	 * This default is replaced by the constructor argument, so metadata read from a cursor may be
	 * null.
	 */
	private String metadata = "";
	private int width;
	private int height;
	private int frameRate;

	/**
	 * Stores every value as given, with no range or ordering check between the start and end
	 * times.
	 */
	public EventDb(String id,
	               long originalStartTimeMillis,
	               long originalEndTimeMillis,
	               long startTimeMillis,
	               long endTimeMillis,
	               UiEventType uiEventType,
	               TimeboxDb timeboxDb,
	               String metadata,
	               int width,
	               int height,
	               int frameRate) {
		this.timeboxDb = timeboxDb;
		this.id = id;
		this.originalStartTimeMillis = originalStartTimeMillis;
		this.originalEndTimeMillis = originalEndTimeMillis;
		this.startTimeMillis = startTimeMillis;
		this.endTimeMillis = endTimeMillis;
		this.uiEventType = uiEventType;
		this.metadata = metadata;
		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
	}

	/**
	 * Same as the full constructor with empty metadata.
	 */
	public EventDb(String id,
	               long originalStartTimeMillis,
	               long originalEndTimeMillis,
	               long startTimeMillis,
	               long endTimeMillis,
	               UiEventType uiEventType,
	               TimeboxDb timeboxDb,
	               int width,
	               int height,
	               int frameRate) {
		this(id,
				originalStartTimeMillis,
				originalEndTimeMillis,
				startTimeMillis,
				endTimeMillis,
				uiEventType,
				timeboxDb,
				"",
				width,
				height,
				frameRate);
	}

	/**
	 * Each time string goes through toMillis, so a null string becomes -1 and an empty one becomes
	 * the current time.
	 */
	public EventDb(TimeboxDb timeboxDb,
	               String id,
	               String originalStartTimeMillis,
	               String originalEndTimeMillis,
	               String startTimeMillis,
	               String stopTimeMillis,
	               UiEventType uiEventType,
	               int width,
	               int height,
	               int frameRate) {
		this(id,
				toMillis(originalStartTimeMillis),
				toMillis(originalEndTimeMillis),
				toMillis(startTimeMillis),
				toMillis(stopTimeMillis),
				uiEventType,
				timeboxDb,
				width,
				height,
				frameRate);
	}

	/**
	 * Returns every event of the timebox in provider order, or an empty list when there is no row
	 * or no cursor.
	 */
	public static List<EventDb> getAll(TimeboxDb timeboxDb) {
		synchronized (LOCK) {
			final ContentResolver cr = ContextInfo.getContext().getContentResolver();
			final Cursor cursor = cr.query(TimelineContract.EVENT.getContentUri(),
					null,
					"timebox_id = ?",
					new String[]{Integer.toString(timeboxDb.getId())},
					null);

			return getEvents(cursor, timeboxDb);
		}

	}

	/**
	 * Get all events visible at a given time.
	 */
	public static List<EventDb> getAll(long millis, TimeboxDb timeboxDb) {
		synchronized (LOCK) {
			// Both bounds are inclusive, so an event spanning 100 to 200 matches millis 100, 150
			// and 200.
			final String selection = "start_time <= ? AND end_time >= ? AND timebox_id = ? ";
			final ContentResolver cr = ContextInfo.getContext().getContentResolver();
			final Cursor cursor = cr.query(TimelineContract.EVENT.getContentUri(),
					null,
					selection,
					new String[]{Long.toString(millis), Long.toString(millis), Long.toString(timeboxDb.getId())},
					null);

			return getEvents(cursor, timeboxDb);
		}

	}

	/**
	 * Not synchronized itself: each getAllInInterval call takes the lock separately, so the result
	 * is not one consistent snapshot across timeboxes.
	 */
	static List<EventDb> getAllEventsBetween(long fromTimeMillis, long toTimeMillis, String serialNumber, int videoSource) {
		final Set<Long> timeboxStartTimes = TimelineUtil.findTimeboxStartTimeKeys(fromTimeMillis, toTimeMillis, toTimeMillis);
		final List<TimeboxDb> timeboxes = TimeboxDb.get(timeboxStartTimes, serialNumber, videoSource);
		final List<EventDb> allEvents = new ArrayList<>();
		for (TimeboxDb timebox : timeboxes) {
			List<EventDb> events = getAllInInterval(fromTimeMillis, toTimeMillis, timebox);
			// getAllInInterval returns null for a timebox with no matching events, so those
			// timeboxes are skipped.
			if (events != null) {
				allEvents.addAll(events);
			}
		}
		AxisLog.d("Found + " + allEvents.size() + " events between " + fromTimeMillis + " and " + toTimeMillis);
		return allEvents;
	}

	/**
	 * @return number of inserted events.
	 */
	public static int save(List<EventDb> events) {
		// Converts every event first, then inserts them all in one bulkInsert call and returns the
		// count the provider reports; an empty list sends an empty array.
		synchronized (LOCK) {
			final List<ContentValues> contentValuesList = new ArrayList<>();
			for (EventDb event : events) {
				contentValuesList.add(event.toContentValues());
			}
			// A zero-length prototype makes toArray allocate an array of exactly the list's size.
			ContentValues[] contentValuesArrayProto = new ContentValues[0];
			ContentValues[] contentValuesArray = contentValuesList.toArray(contentValuesArrayProto);
			final Context context = ContextInfo.getContext();
			ContentResolver cr = context.getContentResolver();
			return cr.bulkInsert(TimelineContract.EVENT.getContentUri(), contentValuesArray);
		}
	}

	/**
	 * Get all events that are in given interval. This will include events that partly overlap current interval.
	 */
	public static List<EventDb> getAllInInterval(long fromTimeMillis, long toTimeMillis, TimeboxDb timebox) {
		synchronized (LOCK) {
			final List<EventDb> events = new ArrayList<>();
			// Keeps any event that overlaps the interval by excluding those lying wholly before it
			// or wholly after it. With from 1000 and to 2000, an event spanning 500 to 1500 is
			// kept, one spanning 500 to 900 is dropped, and one spanning 2500 to 3000 is dropped.
			String selection = "NOT (start_time < ? AND end_time < ? ) " +
					"AND NOT (start_time > ? AND end_time > ? ) " +
					"AND timebox_id = ? ";

			final ContentResolver cr = ContextInfo.getContext().getContentResolver();
			Cursor cursor = cr.query(TimelineContract.EVENT.getContentUri(),
					null,
					selection,
					new String[]{Long.toString(fromTimeMillis),
							Long.toString(fromTimeMillis),
							Long.toString(toTimeMillis),
							Long.toString(toTimeMillis),
							Long.toString(timebox.getId())},
					null);

			final List<EventDb> newEvents = getEvents(cursor, timebox);
			// Returns null rather than an empty list when nothing matches, so callers must check
			// for null.
			if (newEvents.size() == 0) {
				AxisLog.v("No events found for time:" + LogFormat.millisToString(fromTimeMillis));
				return null;
			}
			events.addAll(newEvents);
			return events;
		}
	}

	/**
	 * Fetches the earliest event starting at or after the given time through the limit-one URI
	 * sorted by start_time. Because the test is >=, an event starting exactly at
	 * previousEventStartTime is returned again.
	 */
	public static EventDb getFirst(TimeboxDb timeboxDb, long previousEventStartTime) {
		synchronized (LOCK) {
			String selection = "timebox_id = ? AND start_time >= ? ";
			final ContentResolver cr = ContextInfo.getContext().getContentResolver();
			final Cursor cursor = cr.query(TimelineContract.EVENT.getContentUriLimitOne(),
					null,
					selection,
					new String[]{Integer.toString(timeboxDb.getId()), Long.toString(previousEventStartTime)},
					"start_time ASC");

			final List<EventDb> eventDbs = getEvents(cursor, timeboxDb);
			if (eventDbs.isEmpty()) {
				return null;
			}
			return eventDbs.get(0);
		}
	}

	/**
	 * Returns false and logs when the provider gives back no Uri for the inserted row.
	 */
	public boolean save() {
		synchronized (LOCK) {
			final ContentResolver cr = ContextInfo.getContext().getContentResolver();
			final Uri result = cr.insert(TimelineContract.EVENT.getContentUri(), toContentValues());
			if (result == null) {
				AxisLog.e("Falied to insert event to content provider.");
				return false;
			}
			return true;
		}
	}

	public void setOriginalStartTimeMillis(long originalStartTimeMillis) {
		this.originalStartTimeMillis = originalStartTimeMillis;
	}

	public void setStartTimeMillis(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}

	public void setEndTimeMillis(long endTimeMillis) {
		this.endTimeMillis = endTimeMillis;
	}

	public String getId() {
		return id;
	}

	public UiEventType getUiEventType() {
		return uiEventType;
	}

	public int getTimeboxId() {
		return timeboxDb.getId();
	}

	public TimeboxDb getTimeboxDb() {
		return timeboxDb;
	}

	public String getMetadata() {
		return metadata;
	}

	public long getOriginalStartTimeMillis() {
		return originalStartTimeMillis;
	}

	public long getOriginalEndTimeMillis() {
		return originalEndTimeMillis;
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFrameRate() {
		return frameRate;
	}

	/**
	 * Uses the original times, so changes made by setStartTimeMillis or setEndTimeMillis do not
	 * change the length.
	 */
	public long getLengthMillis() {
		return originalEndTimeMillis - originalStartTimeMillis;
	}

	/**
	 * Columns are looked up by name for each row, and ui_type must name a UiEventType constant or
	 * valueOf throws IllegalArgumentException. A null or empty cursor yields an empty list.
	 */
	private static List<EventDb> getEvents(Cursor cursor, TimeboxDb timeboxDb) {
		final List<EventDb> eventDbList = new ArrayList<>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				long originalStartTimeMillis =
						cursor.getLong(cursor.getColumnIndex("original_start_time"));
				long originalEndTimeMillis =
						cursor.getLong(cursor.getColumnIndex("original_end_time"));
				long startTimeMillis =
						cursor.getLong(cursor.getColumnIndex("start_time"));
				long endTimeMillis =
						cursor.getLong(cursor.getColumnIndex("end_time"));
				UiEventType uiEventType = UiEventType.valueOf(cursor.getString(cursor.getColumnIndex("ui_type")));
				String metadata = cursor.getString(cursor.getColumnIndex("metadata"));
				int width = cursor.getInt(cursor.getColumnIndex("width"));
				int height = cursor.getInt(cursor.getColumnIndex("height"));
				int frameRate = cursor.getInt(cursor.getColumnIndex("frame_rate"));
				eventDbList.add(new EventDb(id,
						originalStartTimeMillis,
						originalEndTimeMillis,
						startTimeMillis,
						endTimeMillis,
						uiEventType,
						timeboxDb,
						metadata,
						width,
						height,
						frameRate));
			} while (cursor.moveToNext());
		}

		// Closes the cursor here, so callers pass in a fresh cursor and do not reuse it.
		if (cursor != null) {
			cursor.close();
		}
		return eventDbList;
	}

	/**
	 * Built from the adjusted start and end times, not the original ones.
	 */
	public UiEvent toUiEvent() {
		return new UiEvent(uiEventType, startTimeMillis, endTimeMillis, id);
	}

	/**
	 * Checks if the event starts within the truncate margin around the timebox start.
	 */
	public boolean isStartTimeTruncated() {
		AxisLog.v("timeboxDb start=" + LogFormat.millisToString(timeboxDb.getStartTimeMillis()) + ", event start=" + LogFormat.millisToString(getStartTimeMillis()));
		// Both comparisons are strict. With a timebox start of 10000, starts from 7001 to 12999
		// count as truncated, but 7000 and 13000 do not.
		return (timeboxDb.getStartTimeMillis() - TRUNKATE_MARGIN_MILLIS < startTimeMillis && startTimeMillis < timeboxDb.getStartTimeMillis() + TRUNKATE_MARGIN_MILLIS);
	}

	/**
	 * Returns -1 for null and the current time for an empty string. Any other value is parsed as
	 * an RFC 3339 date through TimelineUtil.
	 */
	public static long toMillis(String dateString) {
		if (dateString == null) {
			return -1;
		}
		if (dateString.isEmpty()) {
			return System.currentTimeMillis();
		}
		final Date date = TimelineUtil.parse3339Date(dateString);

		return date.getTime();
	}

	/**
	 * The column names and types here must match those read back in getEvents. ui_type holds the
	 * enum's toString value, which getEvents passes to valueOf, so the two must agree.
	 */
	private ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("id", this.id);
		cv.put("timebox_id", this.timeboxDb.getId());
		cv.put("original_start_time", this.originalStartTimeMillis);
		cv.put("original_end_time", this.originalEndTimeMillis);
		cv.put("start_time", this.startTimeMillis);
		cv.put("end_time", this.endTimeMillis);
		cv.put("ui_type", this.uiEventType.toString());
		cv.put("metadata", this.metadata);
		cv.put("width", this.width);
		cv.put("height", this.height);
		cv.put("frame_rate", this.frameRate);
		return cv;
	}

	@Override
	public int compareTo(EventDb other) {
		// The arguments are reversed to give descending order. If this starts at 100 and other at
		// 200, the result is positive, so this sorts after other and later events come first.
		return Long.valueOf(other.startTimeMillis).compareTo(this.startTimeMillis);
	}

	@Override
	public String toString() {
		return "EventDb{" +
				"id='" + id + '\'' +
				", originalStartTimeMillis=" + originalStartTimeMillis +
				", originalEndTimeMillis=" + originalEndTimeMillis +
				", startTimeMillis=" + startTimeMillis +
				", endTimeMillis=" + endTimeMillis +
				", timeboxDb=" + timeboxDb +
				", uiEventType=" + uiEventType +
				", metadata='" + metadata + '\'' +
				", width=" + width +
				", height=" + height +
				", frameRate=" + frameRate +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		EventDb eventDb = (EventDb) o;
		// The primitives are compared first, then the id, the timebox through its own equals, the
		// enum by identity, and the metadata with null allowed.
		return originalStartTimeMillis == eventDb.originalStartTimeMillis &&
				originalEndTimeMillis == eventDb.originalEndTimeMillis &&
				startTimeMillis == eventDb.startTimeMillis &&
				endTimeMillis == eventDb.endTimeMillis &&
				width == eventDb.width &&
				height == eventDb.height &&
				frameRate == eventDb.frameRate &&
				Objects.equals(id, eventDb.id) &&
				Objects.equals(timeboxDb, eventDb.timeboxDb) &&
				uiEventType == eventDb.uiEventType &&
				Objects.equals(metadata, eventDb.metadata);
	}

	@Override
	public int hashCode() {

		// Hashes exactly the fields that equals compares, so equal events produce equal hash
		// codes.
		return Objects.hash(id, originalStartTimeMillis, originalEndTimeMillis, startTimeMillis, endTimeMillis, timeboxDb, uiEventType, metadata, width, height, frameRate);
	}
}
