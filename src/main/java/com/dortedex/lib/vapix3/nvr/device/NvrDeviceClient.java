package com.dortedex.lib.vapix3.nvr.device;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.Map;

/**
 * NvrDeviceClient sends requests to add a device to the NVR.
 */
public class NvrDeviceClient {
    /**
     * Shared by every request this client sends; it is set once, at construction.
     */
    private final CgiClient cgiClient;

    /**
     * Constructor.
     */
    public NvrDeviceClient() {
        // Builds its own CgiClient. The other constructor takes one from the caller.
        this(new CgiClient());
    }

    public NvrDeviceClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * Create a device on the NVR.
     *
     * @param nvrDevice The nvr device.
     * @param macAddress The id of the device to be added to the NVR.
     * @param deviceDescription Device description.
     * @param ct Cancellation token.
     * @return Task that completes when the device has been created.
     */
    public Task<Void> createDeviceAsync(final VapixDevice nvrDevice,
                                                         final String macAddress,
                                                         final String deviceDescription,
                                                         CancellationToken ct) {
        String url = "axis-cgi/nvr/device/create.cgi";
        Map<String, String> requestParams = RequestBuilder.makeCreateDeviceRequest(macAddress,
                deviceDescription);

        // The continuation runs only if the request succeeded. A failed or cancelled request
        // passes through unchanged, and an exception thrown while validating faults the returned
        // task.
        return cgiClient.getDataAsync(nvrDevice, url, requestParams, ct)
                .onSuccess(new Continuation<byte[], Void>() {
                    @Override
                    public Void then(Task<byte[]> task) throws InvalidServerResponseVapixException,
                            InvalidRequestVapixException {
                        // Decodes the reply bytes with the platform default charset.
                        String response = new String(task.getResult());
                        ResponseParser responseParser = new ResponseParser();
                        // Also returns normally when the NVR reports that the device already
                        // exists, so the task completes successfully.
                        responseParser.validateCreateDeviceResponse(response);
                        return null;
                    }
                });
    }

}
