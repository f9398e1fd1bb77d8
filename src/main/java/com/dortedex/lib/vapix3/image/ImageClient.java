/*
 * Fetches a snapshot image from a device through a CgiClient. The snapshot options are turned into
 * query parameters by RequestBuilder and sent to the axis-cgi/jpg/image.cgi endpoint, and empty
 * replies are rejected.
 */
package com.dortedex.lib.vapix3.image;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

public class ImageClient {

    private final CgiClient cgiClient;

    public ImageClient() {
        this(new CgiClient());
    }

    public ImageClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * The onSuccess continuation runs only when the request succeeded, so a failed or cancelled
     * request passes through unchanged. A zero-byte body turns the task into a failure with
     * InvalidServerResponseVapixException.
     */
    public Task<byte[]> getSnapshotAsync(VapixDevice device, SnapshotOptions options, int sourceIndex, CancellationToken ct) {
        return cgiClient.getDataAsync(device, "axis-cgi/jpg/image.cgi", RequestBuilder.makeCgiParameters(options, sourceIndex), ct)
                .onSuccess(new Continuation<byte[], byte[]>() {
            @Override
            public byte[] then(Task<byte[]> task) throws Exception {
                if (task.getResult().length == 0) {
                    throw new InvalidServerResponseVapixException("Server returns zero length snapshot");
                }

                return task.getResult();
            }
        });
    }

}
