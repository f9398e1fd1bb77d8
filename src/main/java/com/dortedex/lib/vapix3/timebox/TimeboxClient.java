/*
 * Fetches recordings from a device's record list CGI asynchronously, either for a time window or
 * by recording id. Each public fetch builds its parameters with RequestBuilder and merges in
 * optional caller parameters. It then sends the request through the shared CgiClient and chains
 * ResponseParser on success. The returned Bolts task yields the parsed Recording list or fails
 * with the download or parse error.
 */
package com.dortedex.lib.vapix3.timebox;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;

import java.util.List;
import java.util.Map;

public class TimeboxClient {

    static final String TIMEBOX_CGI_PATH = "axis-cgi/record/list.cgi";
    private final CgiClient cgiClient;

    public TimeboxClient() {
        this(new CgiClient());
    }

    /**
     * Lets code in this package supply the CgiClient used for every request.
     */
    TimeboxClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    public Task<List<Recording>> fetchEventsInTimespanAsync(
            long startTime,
            long stopTime,
            VapixDevice device,
            int videoSourceIndex,
            int totalVideoSources,
            CancellationToken ct) {
        return fetchEventsInTimespanAsync(
                startTime, stopTime, device, videoSourceIndex, totalVideoSources, null, ct);
    }

    public Task<List<Recording>> fetchEventsInTimespanAsync(
            long startTime,
            long stopTime,
            VapixDevice device,
            int videoSourceIndex,
            int totalVideoSources,
            Map<String, String> additionalParameters,
            CancellationToken ct) {
        Map<String, String> parameters = RequestBuilder.makeFetchEventsInTimespanRequest(
                startTime, stopTime, videoSourceIndex, totalVideoSources);
        if (additionalParameters != null) {
            // These are merged after the built parameters, so a caller key such as starttime or
            // source replaces the computed value.
            parameters.putAll(additionalParameters);
        }
        // onSuccess runs the parse only when the download completed normally. A faulted or
        // cancelled download, or cancellation of ct before the continuation runs, passes through
        // without parsing. An exception from the parser faults the returned task.
        return cgiClient.getDataAsync(device, TIMEBOX_CGI_PATH, parameters, ct)
                        .onSuccess(new Continuation<byte[], List<Recording>>() {
                            @Override
                            public List<Recording> then(Task<byte[]> task)
                                    throws InvalidServerResponseVapixException {
                                return ResponseParser.parseEventListXml(task.getResult());
                            }
                        }, ct);
    }

    public Task<List<Recording>> fetchEventByIdAsync(String eventId,
                                                     VapixDevice device,
                                                     CancellationToken ct) {
        return fetchEventByIdAsync(eventId, device, null, ct);
    }

    public Task<List<Recording>> fetchEventByIdAsync(String eventId,
                                                     VapixDevice device,
                                                     Map<String, String> additionalParameters,
                                                     CancellationToken ct) {
        Map<String, String> parameters = RequestBuilder.makeFetchEventByIdRequest(eventId);
        if (additionalParameters != null) {
            // Same override rule as the time window fetch: a caller-supplied recordingid replaces
            // eventId.
            parameters.putAll(additionalParameters);
        }
        // Parsed with the same list reader as the time window fetch, so the result is a list
        // rather than a single Recording.
        return cgiClient.getDataAsync(device, TIMEBOX_CGI_PATH, parameters, ct)
                .onSuccess(new Continuation<byte[], List<Recording>>() {
                    @Override
                    public List<Recording> then(Task<byte[]> task)
                            throws InvalidServerResponseVapixException {
                        return ResponseParser.parseEventListXml(task.getResult());
                    }
                }, ct);
    }
}
