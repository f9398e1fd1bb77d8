/*
 * Fetches the event topics a device offers, off the calling thread. Each call builds a fresh
 * EventServiceBinding for the given device and token, runs its GetEventInstances request inside a
 * Bolts background task, and hands the returned topic set to ResponseParser.
 */
package com.dortedex.lib.vapix3.event;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.event.autogen.SoapTopicSetType;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.List;
import java.util.concurrent.Callable;

public class EventClient {

    private final CgiClient cgiClient;

    public EventClient() {
        this(new CgiClient());
    }

    public EventClient(final CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    public Task<List<VapixTopic>> getEventInstancesAsync(VapixDevice device, final CancellationToken ct) {
        final VapixDevice finalDevice = device;
        final CancellationToken finalCt = ct;
        // A VapixException from the request or from the parser faults the returned task rather
        // than being thrown to the caller here.
        return Task.callInBackground(new Callable<List<VapixTopic>>() {
            @Override
            public List<VapixTopic> call() throws VapixException {
                SoapTopicSetType soapTopicSetType = new EventServiceBinding(cgiClient, finalDevice, finalCt).GetEventInstances();
                return ResponseParser.parseTopics(soapTopicSetType.any);
            }
        });
    }

}
