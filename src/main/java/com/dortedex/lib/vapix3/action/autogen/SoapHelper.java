package com.dortedex.lib.vapix3.action.autogen;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * xsd:dateTime conversion for the generated types.
 */
public class SoapHelper {
    /**
     * yyyy-MM-ddTHH:mm:ss, optional fraction, optional zone ("Z" or +hh:mm / -hh:mm).
     */
    private static final Pattern DATE_TIME = Pattern.compile(
            "^\\s*(-?\\d{4,})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:\\d{2})?\\s*$");

    /**
     * Parses an xsd:dateTime. A time without a zone is taken as UTC, and digits of the fraction
     * beyond milliseconds are dropped, so "2017-03-01T10:15:30.1234+01:00" gives 09:15:30.123 UTC.
     * Returns null for null or text in another form.
     */
    public static Date ConvertFromWebService(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        Matcher matcher = DATE_TIME.matcher(dateTime);
        if (!matcher.matches()) {
            return null;
        }
        String zone = matcher.group(8);
        TimeZone timeZone = TimeZone.getTimeZone(zone == null || zone.equals("Z") ? "UTC" : "GMT" + zone);
        Calendar calendar = Calendar.getInstance(timeZone, Locale.US);
        calendar.clear();
        calendar.set(Integer.parseInt(matcher.group(1)),
                Integer.parseInt(matcher.group(2)) - 1,
                Integer.parseInt(matcher.group(3)),
                Integer.parseInt(matcher.group(4)),
                Integer.parseInt(matcher.group(5)),
                Integer.parseInt(matcher.group(6)));
        String fraction = matcher.group(7);
        if (fraction != null) {
            calendar.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
        }
        return calendar.getTime();
    }

    /**
     * Formats a Date as an xsd:dateTime in UTC with milliseconds, e.g. 2017-03-01T09:15:30.123Z.
     */
    public static SimpleDateFormat getDateTimeFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
