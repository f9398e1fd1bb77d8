package com.dortedex.lib.vapix3.nvr.disk;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.Collection;

/**
 * A client that handles disk requests for an NVR device.
 */
public class NvrDiskClient {
    private final CgiClient cgiClient;

    /**
     * Creates a new instance using the default CgiClient.
     */
    public NvrDiskClient() {
        // Each instance built this way gets its own new CgiClient.
        this(new CgiClient());
    }

    /**
     * Creates a new instance with custom CgiClient.
     * @param cgiClient Client used for cgi requests.
     */
    public NvrDiskClient(final CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * Gets a list of disks attached to the NVR.
     *
     * @param device Nvr device to get the list of disks from
     * @param ct     Cancellation token to cancel the task
     * @return A task with a list of disks attached
     */
    public Task<Collection<NvrListedDiskResponse>> listDisksAsync(
            final VapixDevice device,
            final CancellationToken ct) {
        // onSuccess parses only when the request succeeded. A failed or cancelled request passes
        // to the returned task unchanged.
        return cgiClient.getDataAsync(
                device,
                NvrDiskApi.LIST_CGI_PATH,
                RequestBuilder.makeListDisksRequest(),
                ct
        ).onSuccess(new Continuation<byte[], Collection<NvrListedDiskResponse>>() {
            @Override
            public Collection<NvrListedDiskResponse> then(Task<byte[]> task) throws InvalidServerResponseVapixException {
                // The bytes are decoded with the platform default charset. A parse failure throws
                // InvalidServerResponseVapixException, which faults the returned task.
                final String response = new String((task.getResult()));
                return ResponseParser.parseListResponse(response);
            }
        });
    }

    /**
     * Get information about a disk attached to the NVR
     *
     * @param diskId id of the disk to get the information
     * @param device Nvr device
     * @param ct     Cancellation token to cancel the task
     * @return A task with disk information
     */
    public Task<NvrDiskInformationResponse> getDiskInformationAsync(
            final int diskId,
            final VapixDevice device,
            final CancellationToken ct) {
        // The int id is sent as its decimal string, so 7 becomes "7".
        return cgiClient.getDataAsync(
                device,
                NvrDiskApi.INFORMATION_CGI_PATH,
                RequestBuilder.getDiskInformationRequest(String.valueOf(diskId)),
                ct
        ).onSuccess(new Continuation<byte[], NvrDiskInformationResponse>() {
            @Override
            public NvrDiskInformationResponse then(Task<byte[]> task) throws InvalidServerResponseVapixException {
                // Decoding and failure handling work the same way as in listDisksAsync.
                final String response = new String((task.getResult()));
                final NvrDiskInformationResponse diskInformationResponse =
                        ResponseParser.parseDiskInfoResponse(response);
                return diskInformationResponse;
            }
        });
    }
}
