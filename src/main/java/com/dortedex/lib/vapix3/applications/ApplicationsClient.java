package com.dortedex.lib.vapix3.applications;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Lists, starts, removes and uploads applications (ACAPs) on a device through the
 * axis-cgi/applications CGIs.
 */
public class ApplicationsClient {
    static final String LIST_CGI_PATH = "axis-cgi/applications/list.cgi";
    static final String CONTROL_CGI_PATH = "axis-cgi/applications/control.cgi";
    static final String UPLOAD_CGI_PATH = "axis-cgi/applications/upload.cgi";

    private final CgiClient cgiClient;

    public ApplicationsClient() {
        this(new CgiClient());
    }

    public ApplicationsClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * GET list.cgi. A device without applications gives an empty collection.
     */
    public Task<Collection<VapixApplication>> listInstalledApplicationsAsync(VapixDevice device, CancellationToken ct) {
        return cgiClient.getDataAsync(device, LIST_CGI_PATH, null, ct)
                .onSuccess(new Continuation<byte[], Collection<VapixApplication>>() {
                    @Override
                    public Collection<VapixApplication> then(Task<byte[]> task) throws VapixException {
                        return ResponseParser.parseListResponse(new String(task.getResult(), StandardCharsets.UTF_8));
                    }
                });
    }

    /**
     * GET control.cgi?action=start&package=name. Faults with
     * VapixApplicationAlreadyRunningException when it already runs.
     */
    public Task<Void> startApplicationAsync(VapixDevice device, String applicationName, CancellationToken ct) {
        return controlApplicationAsync(device, RequestBuilder.ACTION_START, applicationName, ct);
    }

    /**
     * GET control.cgi?action=remove&package=name. Faults with VapixApplicationNotFoundException when
     * it is not installed.
     */
    public Task<Void> removeApplicationAsync(VapixDevice device, String applicationName, CancellationToken ct) {
        return controlApplicationAsync(device, RequestBuilder.ACTION_REMOVE, applicationName, ct);
    }

    /**
     * POSTs the package (.eap) as multipart form data to upload.cgi, which installs it. The stream
     * must yield exactly size bytes and support reset, since it is sent again after a digest
     * challenge; it is closed when the upload ends.
     */
    public Task<Void> uploadApplicationAsync(VapixDevice device, InputStream application, int size, CancellationToken ct) {
        return cgiClient.postMultipartFormDataStreamAsync(device, UPLOAD_CGI_PATH, null, application, size, ct)
                .onSuccess(new Continuation<String, Void>() {
                    @Override
                    public Void then(Task<String> task) throws VapixException {
                        ResponseParser.validateUploadResponse(task.getResult());
                        return null;
                    }
                });
    }

    private Task<Void> controlApplicationAsync(VapixDevice device, String action, final String applicationName,
                                               CancellationToken ct) {
        return cgiClient.getDataAsync(device, CONTROL_CGI_PATH, RequestBuilder.makeControlRequest(action, applicationName), ct)
                .onSuccess(new Continuation<byte[], Void>() {
                    @Override
                    public Void then(Task<byte[]> task) throws VapixException {
                        ResponseParser.validateControlResponse(new String(task.getResult(), StandardCharsets.UTF_8), applicationName);
                        return null;
                    }
                });
    }
}
