/*
 * Formats timeline timestamps as time or date strings using formatters created once from the
 * application context and the default locale. Every call overwrites one shared Date before
 * formatting it, and setTimeZone changes the zone of all five formatters together. convertToDate
 * prefixes the weekday only while week-day mode is enabled.
 */
package com.dortedex.lib.timeline;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("WeakerAccess")
public class DateTimeUtil {

    private static final int INVALID_INTERVAL_BETWEEN_MARKERS = -1;
    private static final int MINUTE_MILLIS = 60 * 1000;
    private static final String WEEK_DAY_PATTERN = "EEE, ";
    private static final String TWENTY_FOUR_HOUR_PATTERN = "HH:mm:ss";
    private static final String TWELVE_HOUR_PATTERN = "hh:mm:ss a";

    /**
     * Read once at class initialisation, so dateFormat and timeFormat keep the locale settings of
     * that moment. is24HourFormat, by contrast, is checked on every call.
     */
    private static final Context CONTEXT = ContextInfo.getContext();
    private static java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(CONTEXT);
    private static java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(CONTEXT);
    private static SimpleDateFormat twentyFourHourFormat = new SimpleDateFormat(TWENTY_FOUR_HOUR_PATTERN, Locale.getDefault());
    private static SimpleDateFormat twelveHourFormat = new SimpleDateFormat(TWELVE_HOUR_PATTERN, Locale.getDefault());
    private static SimpleDateFormat weekDayFormat = new SimpleDateFormat(WEEK_DAY_PATTERN, Locale.getDefault());

    private static boolean weekDayModeEnabled;

    /**
     * Reused by every formatting call instead of allocating a new Date.
     */
    private static Date date = new Date();

    public static String convertToTime (long timeInMillis, int timeIntervalBetweenMarkers){
        date.setTime(timeInMillis);
        // Intervals under one minute get seconds precision in the user's 12- or 24-hour choice,
        // for example 30000 ms gives "HH:mm:ss". An interval of 60000 or more falls through to the
        // locale's time format.
        if (timeIntervalBetweenMarkers < MINUTE_MILLIS) {
            return DateFormat.is24HourFormat(CONTEXT) ?
                    twentyFourHourFormat.format(date) :
                    twelveHourFormat.format(date);
        }
        return timeFormat.format(date);
    }

    public static String convertToTime (long timeInMillis){
        // -1 is below MINUTE_MILLIS, so this overload always produces the seconds-precision
        // format.
        return convertToTime(timeInMillis, INVALID_INTERVAL_BETWEEN_MARKERS);
    }

    public static String convertToDate(long timeInMillis) {
        date.setTime(timeInMillis);
        // With the mode on, the "EEE, " pattern yields a prefix such as "Mon, " before the locale
        // date. Otherwise the prefix is empty.
        String formattedTime = weekDayModeEnabled ? weekDayFormat.format(date) : "";
        return String.format(Locale.getDefault(), "%s%s", formattedTime, dateFormat.format(date));
    }

    public static void setWeekDayModeEnabled(boolean enabled) {
        weekDayModeEnabled = enabled;
    }

    public static void setTimeZone(TimeZone timeZone) {
        twelveHourFormat.setTimeZone(timeZone);
        twentyFourHourFormat.setTimeZone(timeZone);
        weekDayFormat.setTimeZone(timeZone);
        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
    }
}
