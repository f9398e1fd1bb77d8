/*
 * Asynchronous client for the NVR system CGI endpoints. It covers device discovery, capabilities,
 * setting date and time, and uploading a file to external storage. Each method builds its
 * parameters with RequestBuilder and sends them through the shared CgiClient. A Bolts onSuccess
 * continuation then passes the reply body to a new ResponseParser. That continuation runs only
 * when the request task succeeded, so a faulted or cancelled request passes through unchanged. An
 * exception thrown by the parser faults the returned task.
 */
package com.dortedex.lib.vapix3.nvr.system;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Collection;

public class NvrSystemClient {

    private final CgiClient cgiClient;

    public NvrSystemClient() {
        // Creates its own CgiClient. The other constructor lets a caller supply one to share it or
        // to substitute it.
        this(new CgiClient());
    }

    public NvrSystemClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    public Task<Collection<NvrDiscoveredDeviceResponse>> getDeviceListAsync(VapixDevice nvrDevice, CancellationToken ct) {
        return cgiClient.getDataAsync(
                nvrDevice, "axis-cgi/nvr/system/discover.cgi", RequestBuilder.makeDiscoverRequest(), ct)
                .onSuccess(new Continuation<byte[], Collection<NvrDiscoveredDeviceResponse>>() {
                    @Override public Collection<NvrDiscoveredDeviceResponse> then(Task<byte[]> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        // new String(byte[]) decodes using the platform default charset.
                        return new ResponseParser().parseDiscoverResponse(new String(task.getResult()));
                    }
                });
    }

    /**
     * Sends the file as multipart form data read from fileStream, with fileSize passed alongside.
     * The reply arrives as a String, so no byte decoding is needed here.
     */
    public Task<Void> transferToExternalAsync(VapixDevice nvrDevice, String filePath,
                                              InputStream fileStream, int fileSize,
                                              boolean overwriteExistingFile,
                                              CancellationToken ct) {
        return cgiClient.postMultipartFormDataStreamAsync(
                nvrDevice,
                "axis-cgi/nvr/system/transfertoexternal.cgi",
                RequestBuilder.makeTransferToExternalRequest(filePath, overwriteExistingFile),
                fileStream,
                fileSize,
                ct)
                .onSuccess(new Continuation<String, Void>() {
                    @Override public Void then(Task<String> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        new ResponseParser().validateTransferToExternalResponse(task.getResult());
                        // The task carries no value. Success means only that validation threw
                        // nothing.
                        return null;
                    }
                });
    }

    public Task<NvrSystemCapabilitiesResponse> getCapabilitiesAsync(VapixDevice nvrDevice, CancellationToken ct) {
        return cgiClient.getDataAsync(
                nvrDevice, "axis-cgi/nvr/system/getcapabilities.cgi", RequestBuilder.makeGetCapabilitiesRequest(), ct)
                .onSuccess(new Continuation<byte[], NvrSystemCapabilitiesResponse>() {
                    // This declares throws Exception, which is broader than the other
                    // continuations, but any exception still just faults the returned task.
                    @Override public NvrSystemCapabilitiesResponse then(Task<byte[]> task) throws Exception {
                        return new ResponseParser().parseGetCapabilitiesResponse(new String(task.getResult()));
                    }
                });
    }

    public Task<Void> setDateTimeAsync(VapixDevice nvrDevice, String timeZone, Calendar calendar,
                                       boolean useDaylightSaving, CancellationToken ct) {
        // The date and time values travel as request parameters through getDataAsync, the same way
        // as in the read-only calls.
        return cgiClient.getDataAsync(
                nvrDevice, "axis-cgi/nvr/system/setdatetime.cgi", RequestBuilder.makeSetDateTimeRequest(timeZone, calendar,
                        useDaylightSaving), ct)
                .onSuccess(new Continuation<byte[], Void>() {
                    @Override public Void then(Task<byte[]> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        new ResponseParser().validateSetDateTimeResponse(new String(task.getResult()));
                        return null;
                    }
                });
    }
}
