/*
 * Builds a POSIX TZ-style string for a DateTimeZoneDst, with "ACC" as the zone name. Without DST
 * the string holds only the name and the standard offset. With DST it also holds the name again,
 * the DST offset, and start and end rules of the form Mmonth.week.weekday/hh:mm:ss. Offsets are
 * negated before formatting, following the POSIX rule that positive values lie west of UTC. A zone
 * one hour east with an hour of DST switching in March and October could thus yield
 * "ACC-01:00:00ACC-02:00:00,M3.5.0/02:00:00,M10.5.0/03:00:00".
 */
package com.dortedex.acc.setup.installation.time;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Period;

public final class PosixTimeConverter {
    private static final String POSIX_ID = "ACC";
    private static final int UNSUPPORTED_WEEK_DAY_ORDINAL = 4;
    private static final int LAST_WEEK_DAY_ORDINAL = 5;

    private PosixTimeConverter() { }

    public static String createPosixString(DateTimeZoneDst dateTimeZoneDst) {
        String standardOffsetWithPrefix = getStandardOffsetWithPrefix(dateTimeZoneDst);
        if (!dateTimeZoneDst.isUsingDst()) {
            return standardOffsetWithPrefix;
        }

        String transitionPart = getDstTransitionDescription(dateTimeZoneDst);
        String dstOffsetWithPrefix = getDstOffsetWithPrefix(dateTimeZoneDst);

        return standardOffsetWithPrefix + dstOffsetWithPrefix + transitionPart;
    }

    /**
     * Recognises strings produced here by their fixed "ACC" prefix; null gives false.
     */
    public static boolean isAccPosixString(String posixString) {
        return posixString != null && posixString.startsWith(POSIX_ID);
    }


    private static String getStandardOffsetWithPrefix(DateTimeZoneDst dateTimeZoneDst) {
        // Uses the standard offset in force at the current moment.
        long standardOffset = dateTimeZoneDst.getDateTimeZone().getStandardOffset(new Date().getTime());
        return POSIX_ID + formatOffset(-standardOffset);
    }

    private static String getDstOffsetWithPrefix(DateTimeZoneDst dateTimeZoneDst) {
        // Uses the full offset in force at the DST start instant, which is the standard offset
        // plus the saving.
        long dstOffset = dateTimeZoneDst.getDateTimeZone().getOffset(dateTimeZoneDst.getDstStartDateMillis());
        return POSIX_ID + formatOffset(-dstOffset);
    }

    private static String getDstTransitionDescription(DateTimeZoneDst dateTimeZoneDst) {
        String transitionStart = createTransitionStart(dateTimeZoneDst);
        String transitionEnd = createTransitionEnd(dateTimeZoneDst);

        if (!transitionStart.equals("") && !transitionEnd.equals("")) {
            return "," + transitionStart + "," + transitionEnd;
        }
        return "";
    }

    private static String createTransitionStart(DateTimeZoneDst timeZoneDst) {
        long transitionTime = timeZoneDst.getDstStartDateMillis();
        return transitionTimeToPosix(timeZoneDst, transitionTime);
    }

    private static String createTransitionEnd(DateTimeZoneDst timeZoneDst) {
        long transitionTime = timeZoneDst.getDstEndDateMillis();
        return transitionTimeToPosix(timeZoneDst, transitionTime);
    }

    /**
     * Reads the wall clock 1 ms before the transition, copies its fields into a UTC calendar so
     * that no zone shifts them, then adds the 1 ms back. The rule therefore states the switch time
     * in the clock that was running before it. For a zone one hour east switching at 01:00 UTC,
     * the instant minus 1 ms is 01:59:59.999 local, printed as 02:00:00 rather than the 03:00:00
     * shown after the switch.
     */
    private static String transitionTimeToPosix(DateTimeZoneDst timeZoneDst, long transitionTime) {
        DateTime localDate = new DateTime(transitionTime - 1, timeZoneDst.getDateTimeZone());
        Calendar cal = createUtcCalFromLocalDate(localDate);
        cal.add(Calendar.MILLISECOND, 1);

        // Calendar months are 0-based, while POSIX months start at 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int weekday = cal.get(Calendar.DAY_OF_WEEK) - 1; //Calendar 1-7 = Sun-Sat, Posix 0-6 = Sun-Sat
        int weekdayOrdinal = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        //a fourth weekday ordinal is written as the last weekday of the month (5)
        if (weekdayOrdinal == UNSUPPORTED_WEEK_DAY_ORDINAL) {
            weekdayOrdinal = LAST_WEEK_DAY_ORDINAL;
        }

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        String posixTransition = String.format(Locale.US, "M%d.%d.%d", month, weekdayOrdinal, weekday);
        posixTransition += "/";
        posixTransition += String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);

        return posixTransition;
    }

    private static Calendar createUtcCalFromLocalDate(DateTime dateTime) {
        Calendar newCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        newCal.set(dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth(),
                dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), dateTime.getSecondOfMinute());
        newCal.set(Calendar.MILLISECOND, dateTime.getMillisOfSecond());

        return newCal;
    }

    /**
     * Formats the magnitude as hh:mm:ss with a leading minus for negative input. For -3600000 the
     * sign is -1, the period is one hour and the result is "-01:00:00", while zero gives
     * "00:00:00".
     */
    private static String formatOffset(long offmills) {
        int sign = Math.round(Math.signum(offmills));
        Period period = new Period(sign * offmills);
        return String.format(Locale.US, "%s%02d:%02d:%02d", (sign == -1) ? "-" : "", period.getHours(), period.getMinutes(), period.getSeconds());
    }
}
