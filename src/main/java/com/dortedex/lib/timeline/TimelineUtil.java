/*
 * Splits time into fixed four-hour blocks aligned to UTC and looks up stored events across those
 * blocks. Any span becomes a list of block starts in findTimeboxStartTimes: the start is snapped
 * down to a block boundary, then stepped by the block width while it stays below both end limits.
 * Event lookups fetch the stored timebox for each start, serial number and video source, collect
 * the EventDb rows and order them with the caller's comparator. parse3339Date reads UTC timestamps
 * with or without fractional seconds.
 */
package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

public class TimelineUtil {

	private static final String FORMAT_3339 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private static final String FORMAT_3339_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	private static final int TIMEBOX_WIDTH_HOURS = 4;
	/**
	 * 4 × 60 × 60 × 1000 = 14,400,000 ms.
	 */
	public static final int TIMEBOX_WIDTH_MILLIS = TIMEBOX_WIDTH_HOURS * 60 * 60 * 1000;

	/**
	 * Tries the form without fractions first; if that fails it cuts the last four characters and
	 * restores the trailing Z. Six fractional digits are thus cut to three for the SSS pattern,
	 * but three digits are cut to none and fail. If both parses fail, the Date created at the top,
	 * the time of the call, is returned. Input shorter than four characters makes substring throw.
	 */
	public static Date parse3339Date(String datestring) {
		Date date = new Date();
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_3339, Locale.US);
			formatter.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));
			date = formatter.parse(datestring);
		} catch (ParseException e) {
			String thirdDigitString = datestring.substring(0, datestring.length() - 4) + "Z";
			SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_3339_WITH_MILLIS, Locale.US);
			formatter.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));
			try {
				date = formatter.parse(thirdDigitString);
			} catch (ParseException e2) {
				AxisLog.e("Unable to parse date: " + thirdDigitString);
			}
		}
		return date;
	}

	/**
	 * Stops at the first block with no stored timebox and returns null, without checking later
	 * blocks. Otherwise it returns the first event EventDb.getFirst gives that starts no later
	 * than endTimeMillis.
	 */
	public static EventDb findFirstEventWithStartTimeInSpan(long startTimeMillis, long endTimeMillis,
															String serialNumber, int videoSource) {
		final List<Long> timeboxStartTimes = findTimeboxStartTimes(startTimeMillis, endTimeMillis);
		for (long timeboxStartTimeMillis : timeboxStartTimes) {
			TimeboxDb timeboxDb = TimeboxDb.get(timeboxStartTimeMillis, serialNumber, videoSource);
			if (timeboxDb == null) {
				return null;
			}
			EventDb event = EventDb.getFirst(timeboxDb, startTimeMillis);
			if (event != null && event.getStartTimeMillis() <= endTimeMillis) {
				return event;
			}
		}
		return null;
	}

	/**
	 * TreeSet keeps the keys in ascending order.
	 */
	public static Set<Long> findTimeboxStartTimeKeys(long start, long visibleEnd, long endTimeBoundaryMillis) {
		return new TreeSet<>(findTimeboxStartTimes(start, visibleEnd, endTimeBoundaryMillis));
	}

	/**
	 * Gathers events in the span from every stored block, sorts them and returns the first; null
	 * when nothing matched.
	 */
	public static EventDb getBestEventMatchInSpan(long startTimeMillis,
												  long endTimeMillis, String serialNumber,
												  int videoSource, Comparator<EventDb> comparator) {
		List<Long> timeboxStartTimes = findTimeboxStartTimes(startTimeMillis, endTimeMillis);
		List<EventDb> matches = new ArrayList<>();
		for (long timeboxStartTime : timeboxStartTimes) {
			TimeboxDb timeBoxDb = TimeboxDb.get(timeboxStartTime, serialNumber, videoSource);
			if (timeBoxDb != null) {
				List<EventDb> eventsInInterval = EventDb.getAllInInterval(startTimeMillis, endTimeMillis,
						timeBoxDb);
				if (eventsInInterval != null) {
					matches.addAll(eventsInInterval);
				}
			}
		}
		if (matches.isEmpty()) {
			return null;
		}
		Collections.sort(matches, comparator);
		return matches.get(0);
	}

	public static List<EventDb> getNextEventsInSpan(long startTimeMillis,
													long endTimeMillis, boolean startIsPast,
													String serialNumber,
													int videoSource, Comparator<EventDb> comparator) {
		List<Long> timeboxStartTimes = findTimeboxStartTimes(startTimeMillis, endTimeMillis);
		List<EventDb> matches = new ArrayList<>();
		for (long timeboxStartTime : timeboxStartTimes) {
			TimeboxDb timeBoxDb = TimeboxDb.get(timeboxStartTime, serialNumber, videoSource);
			if (timeBoxDb != null) {
				List<EventDb> eventsInInterval = EventDb.getAllInInterval(startTimeMillis, endTimeMillis,
						timeBoxDb);
				if (eventsInInterval != null) {
					for (EventDb event : eventsInInterval) {
						// With startIsPast set, events starting at or before startTimeMillis are
						// left out; the method returns an empty list, never null.
						if (!startIsPast || startTimeMillis < event.getStartTimeMillis()) {
							matches.add(event);
						}
					}
				}
			}
		}
		if (matches.isEmpty()) {
			return matches;
		}
		Collections.sort(matches, comparator);
		return matches;
	}

	public static List<EventDb> getCurrentEvents(long currentTimeMillis,
												 String serialNumber,
												 int videoSource, Comparator<EventDb> comparator) {
		// Start and end are the same, and the loop needs the block start strictly below the end,
		// so a time exactly on a block boundary finds no block and gives an empty list.
		List<Long> timeboxStartTimes = findTimeboxStartTimes(currentTimeMillis, currentTimeMillis);
		List<EventDb> matches = new ArrayList<>();
		for (long timeboxStartTime : timeboxStartTimes) {
			TimeboxDb timeBoxDb = TimeboxDb.get(timeboxStartTime, serialNumber, videoSource);
			if (timeBoxDb != null) {
				List<EventDb> eventsInInterval = EventDb.getAllInInterval(currentTimeMillis, currentTimeMillis,
						timeBoxDb);
				if (eventsInInterval != null) {
					for (EventDb event : eventsInInterval) {
						// Strict comparisons: an event that starts or ends exactly at
						// currentTimeMillis is not current.
						if (currentTimeMillis > event.getStartTimeMillis()
								&& currentTimeMillis < event.getEndTimeMillis()) {
							matches.add(event);
						}
					}
				}
			}
		}
		if (matches.isEmpty()) {
			return matches;
		}
		Collections.sort(matches, comparator);
		return matches;
	}

	/**
	 * The span end also acts as the end boundary.
	 */
	private static List<Long> findTimeboxStartTimes(long startTime, long endTime) {
		return findTimeboxStartTimes(startTime, endTime, endTime);
	}

	/**
	 * Example: start 05:30, visible end 13:00, boundary 11:00 UTC; the start snaps to 04:00, then
	 * 04:00 and 08:00 are added, and 12:00 stops the loop because it is not below 11:00.
	 */
	private static List<Long> findTimeboxStartTimes(long start, long visibleEnd, long endTimeBoundaryMillis) {
		List<Long> timeboxStartTimes = new ArrayList<>();
		long timeboxStartMillis = findTimeboxStart(start);
		while (timeboxStartMillis < visibleEnd && timeboxStartMillis < endTimeBoundaryMillis) {
			timeboxStartTimes.add(timeboxStartMillis);
			timeboxStartMillis += TIMEBOX_WIDTH_MILLIS;
		}
		return timeboxStartTimes;
	}

	/**
	 * Integer division rounds the hour down to a multiple of four, e.g. hour 5 gives 5/4×4 = 4, so
	 * 04:00. Working in UTC keeps the boundaries at 00, 04 … 20 UTC whatever the device time zone.
	 */
	private static long findTimeboxStart(long millis) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(millis);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int firstTimeboxHour = (hour / TIMEBOX_WIDTH_HOURS) * TIMEBOX_WIDTH_HOURS;
		cal.set(Calendar.HOUR_OF_DAY, firstTimeboxHour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

}
