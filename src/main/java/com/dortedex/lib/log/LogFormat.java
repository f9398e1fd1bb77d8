package com.dortedex.lib.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats values for log lines.
 */
public final class LogFormat {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private LogFormat() { }

    /** Local date and time of an epoch millisecond value, e.g. "2024-05-01 13:45:10.250". */
    public static String millisToString(long millis) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date(millis));
    }
}
