/*
 * Builds the parameter maps for the system CGI calls. Each map starts with schemaversion=1 and
 * encodes boolean options as yes or no. Every method returns a new mutable HashMap. Optional time
 * zone and calendar values are left out when null.
 */
package com.dortedex.lib.vapix3.nvr.system;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class RequestBuilder {

    private static final String YES = "yes";
    private static final String NO = "no";

    private RequestBuilder() {

    }

    static Map<String, String> makeDiscoverRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("schemaversion", "1");
        return params;
    }

    static Map<String, String> makeTransferToExternalRequest(String filePath, boolean overwriteExistingFile) {
        // Sized for the three entries put below.
        Map<String, String> parameters = new HashMap<>(3);
        parameters.put("schemaversion", "1");
        // filePath is stored even when null, since HashMap accepts null values.
        parameters.put("filepath", filePath);

        String overWriteExistingFileString;
        if (overwriteExistingFile) {
            overWriteExistingFileString = YES;
        } else {
            overWriteExistingFileString = NO;
        }

        parameters.put("force", overWriteExistingFileString);

        return parameters;
    }

    static Map<String, String> makeGetCapabilitiesRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("schemaversion", "1");
        return params;
    }

    static Map<String, String> makeSetDateTimeRequest(String timeZone,
                                                             Calendar calendar, boolean useDaylightSaving) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("schemaversion", "1");

        // A null time zone omits the timezone parameter, so the device receives only the values
        // that were given.
        if (timeZone != null) {
            parameters.put("timezone", timeZone);
        }

        if (calendar != null) {
            // The instant is read once, so the date and time strings describe the same moment and
            // cannot straddle midnight.
            Date date = calendar.getTime();
            // Each SimpleDateFormat is set to the Calendar's zone, so the Calendar fields are
            // reproduced. Locale.US keeps the
            // digits ASCII.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            sdf.setTimeZone(calendar.getTimeZone());
            parameters.put("date", sdf.format(date));

            // HH gives a zero-padded 24-hour clock, so 9:05:03 in the evening is sent as
            // "21:05:03".
            sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdf.setTimeZone(calendar.getTimeZone());
            parameters.put("time", sdf.format(date));
        }

        // daylightsaving is always sent, even when neither a time zone nor a calendar was given.
        parameters.put("daylightsaving", useDaylightSaving ? YES : NO);

        return parameters;
    }
}
