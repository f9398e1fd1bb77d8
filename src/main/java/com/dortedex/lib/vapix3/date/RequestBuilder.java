package com.dortedex.lib.vapix3.date;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Contains some utility methods for building requests to the date.cgi interface.
 */
public class RequestBuilder {

    /**
     * Build the request of setting the date and time on the device. The time zone parameter
     * is always GMT and the calendar is switched to the UTC time zone.
     * @param timeToSet The {@link Calendar} which should be set to devices time, it is expected
     *                  that the time is in the UTC/GMT time zone.
     * @return A map with the parameters for the set time request.
     */
    public static Map<String, String> makeSetDateAndTimeRequest(Calendar timeToSet) {
        Map<String, String> params = new HashMap<>(8);
        // This mutates the caller's Calendar. The fields read below are then UTC values that match
        // timezone=GMT; for example, 10:00 at UTC+2 is sent as hour 08.
        timeToSet.setTimeZone(TimeZone.getTimeZone("UTC"));
        params.put("action", "set");
        params.put("year", getTwoDigitString(timeToSet.get(Calendar.YEAR)));
        // Calendar.MONTH is zero-based, so January (0) is sent as 01.
        params.put("month", getTwoDigitString(timeToSet.get(Calendar.MONTH) + 1));
        params.put("day", getTwoDigitString(timeToSet.get(Calendar.DAY_OF_MONTH)));
        params.put("hour", getTwoDigitString(timeToSet.get(Calendar.HOUR_OF_DAY)));
        params.put("minute", getTwoDigitString(timeToSet.get(Calendar.MINUTE)));
        params.put("second", getTwoDigitString(timeToSet.get(Calendar.SECOND)));
        params.put("timezone", "GMT");
        return params;
    }

    private static String getTwoDigitString(int calendarValue) {
        // %02d only pads, so 5 becomes 05 while a four-digit year passes through unchanged.
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d", calendarValue);
    }

}
