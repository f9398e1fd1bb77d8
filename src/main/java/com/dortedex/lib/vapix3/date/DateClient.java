package com.dortedex.lib.vapix3.date;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.SetParametersVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.Calendar;

/**
 * Allows setting the date and time on a device, using the date.cgi interface.
 */
public class DateClient {

    private final CgiClient cgiClient;

    public DateClient() {
        this(new CgiClient());
    }

    public DateClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * Set the current time of the device to the provided time.
     *
     * We use the GMT/UTC time zone when encoding the expected time.
     *
     * @param device The device on which we should set the time.
     * @param timeToSet The time to set, preferably in the UTC/GMT time zone.
     * @param cancellationToken Optional token that can be used to cancel an ongoing request.
     * @return A {@link Task} which will complete with no result once date and time has been
     * set, or complete with a {@link com.dortedex.lib.vapix3.VapixException} on an error.
     */
    public Task<Void> setDateAndTimeAsync(VapixDevice device, Calendar timeToSet,
                                          CancellationToken cancellationToken) {
        // Sends a GET to date.cgi, with the fields built by RequestBuilder, which moves timeToSet
        // into UTC.
        return cgiClient.getDataAsync(device, "axis-cgi/admin/date.cgi",
                RequestBuilder.makeSetDateAndTimeRequest(timeToSet), cancellationToken)
                .onSuccess(new Continuation<byte[], Void>() {
                    @Override
                    public Void then(Task<byte[]> task) throws Exception {
                        // Anything but OK, compared case-insensitively, fails the task with
                        // SetParametersVapixException holding the body. Request failures skip this
                        // block and reach the caller unchanged, because of onSuccess.
                        String response = new String(task.getResult());
                        if (!"OK".equalsIgnoreCase(response)) {
                            throw new SetParametersVapixException("Unable to set date and time parameters." +
                                    " Expected 'OK' but we got '" + response + "'");
                        }
                        return null;
                    }
                });
    }
}
