/*
 * Builds the query parameter maps for the recording list CGI. One map asks for a time window, with
 * UTC timestamps and an optional 1-based video source. The other looks up a recording id. Both
 * maps are mutable, so the caller can add extra parameters.
 */
package com.dortedex.lib.vapix3.timebox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

class RequestBuilder {

    static final String TIMEBOX_CGI_DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";

    static final String GET_PARAM_STARTTIME = "starttime";
    static final String GET_PARAM_STOPTIME = "stoptime";
    static final String GET_PARAM_SOURCE = "source";
    static final String GET_PARAM_RECORDING_ID = "recordingid";

    static Map<String, String> makeFetchEventsInTimespanRequest(
            long startTime,
            long stopTime,
            int videoSourceIndex,
            int totalVideoSources) {
        SimpleDateFormat sdf = new SimpleDateFormat(TIMEBOX_CGI_DATE_FORMAT, Locale.US);
        // Formatting in UTC with a US locale keeps the trailing 'Z' accurate and the digits ASCII;
        // epoch millisecond 0 becomes 19700101T000000Z.
        sdf.setTimeZone(new SimpleTimeZone(0, "UTC"));
        String startString = sdf.format(new Date(startTime));
        String stopString = sdf.format(new Date(stopTime));
        Map<String, String> parameters = new HashMap<>();
        parameters.put(GET_PARAM_STARTTIME, startString);
        parameters.put(GET_PARAM_STOPTIME, stopString);
        // Only add source parameter when there are more than one video source.
        if (totalVideoSources > 1) {
            // The index is zero-based but the parameter is one-based: index 0 of 2 sources sends
            // source=1.
            parameters.put(GET_PARAM_SOURCE, String.valueOf(videoSourceIndex+1));
        }
        return parameters;
    }

    static Map<String, String> makeFetchEventByIdRequest(String eventId) {
        return new HashMap<String, String>() {{ put(GET_PARAM_RECORDING_ID, eventId); }};
    }
}
