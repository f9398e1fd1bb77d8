/*
 * Finds this year's daylight saving start and end instants for a Joda time zone by following its
 * transitions from the first day of the current year. The value -1 marks a zone with no
 * transition, and isUsingDst requires both ends to be found.
 */
package com.dortedex.acc.setup.installation.time;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTimeZone;

public class DateTimeZoneDst {
    public final static long DST_TRANSITION_TIME_NOT_FOUND = -1;
    private DateTimeZone timeZone;

    public DateTimeZoneDst(DateTimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public DateTimeZone getDateTimeZone() {
        return timeZone;
    }

    public boolean isUsingDst() {
        return getDstStartDateMillis() != DST_TRANSITION_TIME_NOT_FOUND
                && getDstEndDateMillis() != DST_TRANSITION_TIME_NOT_FOUND;
    }

    /**
     * Starts from day 1 of the year in the default Calendar, keeping the current time of day.
     * Joda's nextTransition returns the same instant when no later transition exists, which is
     * read as no DST. If the offset after the first transition equals the current standard offset,
     * that transition ended DST, so the following one is taken as the start.
     */
    public long getDstStartDateMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_YEAR, 1);
        long startOfYearInMillis = cal.getTime().getTime();
        long firstTransition = this.timeZone.nextTransition(startOfYearInMillis);

        if (startOfYearInMillis == firstTransition) {
            return DST_TRANSITION_TIME_NOT_FOUND;
        } else {
            //check if firstTransition was switch from dst to normal time.
            // If so look for next transition because dst must be in an upcoming transition.
            if (this.timeZone.getStandardOffset(new Date().getTime()) == this.timeZone.getOffset(firstTransition)) {
                return this.timeZone.nextTransition(firstTransition);
            }
            return firstTransition;
        }
    }

    /**
     * The end is the first transition after the computed start.
     */
    public long getDstEndDateMillis() {
        long startDate = getDstStartDateMillis();
        if (startDate != DST_TRANSITION_TIME_NOT_FOUND)
            return this.timeZone.nextTransition(startDate);
        return DST_TRANSITION_TIME_NOT_FOUND;
    }
}
