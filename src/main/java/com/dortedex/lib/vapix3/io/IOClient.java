/*
 * Triggers an I/O port action on a device by sending a port.cgi request through CgiClient, and
 * treats any non-empty reply body as an invalid response.
 */
package com.dortedex.lib.vapix3.io;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

public class IOClient {

    private final CgiClient cgiClient;

    public IOClient() {
        this(new CgiClient());
    }

    /**
     * Lets a CgiClient be supplied in place of the default one.
     */
    IOClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    public Task<Void> portAction(int portNumber,
                                 VapixIOPortActionPulseScheme pulseScheme,
                                 VapixDevice device,
                                 CancellationToken ct) {
        // For port 1 and the scheme "/" the action parameter is "1:/". onSuccess skips the body
        // check when the request faulted or was cancelled, so those outcomes pass through
        // unchanged.
        return cgiClient.getDataAsync(device,
                "axis-cgi/io/port.cgi",
                RequestBuilder.makePortActionRequest(portNumber, pulseScheme),
                ct)
                        .onSuccess(new Continuation<byte[], Void>() {
                            @Override
                            public Void then(Task<byte[]> task) throws InvalidServerResponseVapixException {
                                byte[] response = task.getResult();
                                if (response.length != 0) {
                                    throw new InvalidServerResponseVapixException("Unexpected IO port action response");
                                }
                                return null;
                            }
                        });
    }
}
