package com.dortedex.lib.vapix3.disks;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.NotFoundVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CancellationException;

/**
 * Client for the disks CGIs. Each method sends one request and hands the response body to
 * LocalStorageDiskResponseParser.
 */
public class DisksClient {
    private final CgiClient cgiClient;

    public DisksClient() {
        this(new CgiClient());
    }

    public DisksClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * Retrieve a list of disks on the device.
     *
     * @param device The device to retrieve the disks from.
     * @param cancellationToken Optional cancellation token to cancel the request.
     * @return A {@link Task} which will complete with a list of {@link VapixDisk} instances on
     * success (empty if the device answers with not found) or a
     * {@link com.dortedex.lib.vapix3.VapixException} on failure.
     */
    public Task<Collection<VapixDisk>> listDisksAsync(VapixDevice device,
                                                      CancellationToken cancellationToken) {
        // continueWith runs on failure too, unlike onSuccess below, so a not-found answer can be
        // turned into a result instead of a fault.
        return cgiClient.postAsync(device, "axis-cgi/disks/list.cgi",
                RequestBuilder.makeListDisksRequest(), cancellationToken)
                .continueWith(new Continuation<String, Collection<VapixDisk>>() {
                    @Override
                    public Collection<VapixDisk> then(Task<String> task) throws Exception {
                        if (task.isCancelled()) {
                            throw new CancellationException();
                        }
                        if (task.isFaulted()) {
                            Exception e = task.getError();
                            // A not-found answer is reported as an empty list of disks. The caller
                            // cannot tell it apart from a device that lists none.
                            if (e instanceof NotFoundVapixException) {
                                return Collections.emptyList();
                            } else {
                                // Rethrowing keeps the original exception as the task's error.
                                throw e;
                            }
                        }
                        return LocalStorageDiskResponseParser.parseListResponse(task.getResult());
                    }
                });
    }

    /**
     * Format a disk to the desired file system.
     *
     * @param diskId The id for the disk.
     * @param diskFileSystem The file system to format the disk to.
     * @param device The device {@link VapixDevice} to perform the format on.
     * @param cancellationToken Optional cancellation token to cancel the request.
     * @return A {@link Task} which will complete with the {@link VapixJob} of the format
     * operation on success or a {@link com.dortedex.lib.vapix3.VapixException} on failure.
     */
    public Task<VapixJob> formatDiskAsync(final String diskId, VapixDiskFileSystem diskFileSystem,
                                          VapixDevice device, CancellationToken cancellationToken) {
        // The requested id is passed to the parser along with the response body.
        final String expectedDiskId = diskId;
        return cgiClient.postAsync(device, "axis-cgi/disks/format.cgi",
                RequestBuilder.makeFormatDiskRequest(diskId, diskFileSystem), cancellationToken)
                .onSuccess(new Continuation<String, VapixJob>() {
                    @Override
                    public VapixJob then(Task<String> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        // Runs only on success; request failures and cancellation pass through to
                        // the caller unchanged.
                        return LocalStorageDiskResponseParser.parseFormatResponse(task.getResult(), expectedDiskId);
                    }
                });
    }

    /**
     * Mount a disk on the device.
     *
     * @param diskId The unique id of the disk to be mounted.
     * @param device The device {@link VapixDevice} to mount the disk on.
     * @param cancellationToken Optional cancellation token to cancel the request.
     * @return A {@link Task} which will complete with the {@link VapixJob} of the mount
     * operation on success or a {@link com.dortedex.lib.vapix3.VapixException} on failure.
     */
    public Task<VapixJob> mountDiskAsync(final String diskId, VapixDevice device,
                                         CancellationToken cancellationToken) {
        final String expectedDiskId = diskId;
        return cgiClient.postAsync(device, "axis-cgi/disks/mount.cgi",
                RequestBuilder.makeMountDiskRequest(diskId), cancellationToken)
                .onSuccess(new Continuation<String, VapixJob>() {
                    @Override
                    public VapixJob then(Task<String> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        return LocalStorageDiskResponseParser.parseMountResponse(task.getResult(), expectedDiskId);
                    }
                });
    }

    /**
     * Unmount a disk from the device. The request is sent to the same CGI as mounting.
     *
     * @param diskId The unique id of the disk to be unmounted.
     * @param device The device {@link VapixDevice} to unmount the disk from.
     * @param cancellationToken Optional cancellation token to cancel the request.
     * @return A {@link Task} which will complete with the {@link VapixJob} of the unmount
     * operation on success or a {@link com.dortedex.lib.vapix3.VapixException} on failure.
     */
    public Task<VapixJob> unmountDiskAsync(final String diskId, VapixDevice device,
                                         CancellationToken cancellationToken) {
        final String expectedDiskId = diskId;
        // The same CGI as mounting. Unmount differs only in the request from
        // makeUnmountDiskRequest and in the parser used for the reply.
        return cgiClient.postAsync(device, "axis-cgi/disks/mount.cgi",
                RequestBuilder.makeUnmountDiskRequest(diskId), cancellationToken)
                .onSuccess(new Continuation<String, VapixJob>() {
                    @Override
                    public VapixJob then(Task<String> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        return LocalStorageDiskResponseParser.parseUnmountResponse(task.getResult(), expectedDiskId);
                    }
                });
    }

    /**
     * Get capabilities for a certain disk on the device.
     *
     * @param diskId The disk to retrieve capabilities for.
     * @param device The device to get the capabilities from.
     * @param cancellationToken Optional cancellation token to cancel the request.
     * @return A {@link Task} which will complete with a {@link VapixDiskCapabilities} instance with
     * information about the capabilities of the disk on success or a
     * {@link com.dortedex.lib.vapix3.VapixException} on failure.
     */
    public Task<VapixDiskCapabilities> getDiskCapabilitiesAsync(String diskId, VapixDevice device,
                                                                CancellationToken cancellationToken) {
        return cgiClient.postAsync(device, "axis-cgi/disks/getcapabilities.cgi",
                RequestBuilder.makeGetDiskCapabilitiesRequest(diskId), cancellationToken)
                .onSuccess(new Continuation<String, VapixDiskCapabilities>() {
                    @Override
                    public VapixDiskCapabilities then(Task<String> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        // Unlike the job-returning calls, no disk id is handed to the parser here.
                        return LocalStorageDiskResponseParser.parseGetCapabilitiesResponse(task.getResult());
                    }
                });
    }

    /**
     * Set the required file system on a disk.
     *
     * @param diskId Identifier for the target storage unit.
     * @param requiredDiskFileSystem The file system to set.
     * @param device The device to which we want to set the disk file system property.
     * @param cancellationToken Optional cancellation token to cancel the request.
     * @return A {@link Task} which will complete successfully on success, or fault with an
     * exception on failure.
     */
    public Task<Void> setDiskRequiredFileSystemAsync(String diskId,
                                                     VapixDiskFileSystem requiredDiskFileSystem,
                                                     VapixDevice device,
                                                     CancellationToken cancellationToken) {
        return cgiClient.postAsync(device, "axis-cgi/disks/properties/setrequiredfs.cgi",
                RequestBuilder.makeSetRequiredFileSystemRequest(diskId, requiredDiskFileSystem),
                cancellationToken)
                .onSuccess(new Continuation<String, Void>() {
                    @Override
                    public Void then(Task<String> task) throws InvalidServerResponseVapixException,
                            InvalidRequestVapixException {
                        // There is no payload to return. Validation either throws for an error
                        // response or the task completes with a null result.
                        String resultString = task.getResult();
                        LocalStorageDiskResponseParser.validateGenericDiskPropertiesResponse(resultString);
                        return null;
                    }
                });
    }

    /**
     * Enable disk encryption on a storage unit.
     *
     * @param device The device to do the operation on.
     * @param diskId Identifier for the target storage unit.
     * @param passphrase A passphrase for the disk encryption.
     * @param cancellationToken Optional cancellation token to cancel the request.
     * @return A {@link Task} which will complete successfully on success, or fault with an
     * exception on failure.
     */
    public Task<Void> enableDiskEncryption(VapixDevice device, String diskId, String passphrase,
                                           CancellationToken cancellationToken) {
        // getDataAsync yields raw bytes, unlike the postAsync calls above, which yield a String,
        // so the body is decoded before validation.
        return cgiClient.getDataAsync(device, "axis-cgi/disks/properties/enablediskencryption.cgi",
                RequestBuilder.makeEnableDiskEncryptionRequest(diskId, passphrase), cancellationToken)
                .onSuccess(new Continuation<byte[], Void>() {
                    @Override
                    public Void then(Task<byte[]> task) throws InvalidServerResponseVapixException,
                            InvalidRequestVapixException {
                        // new String(byte[]) decodes with the platform default charset. The text
                        // then gets the same generic validation as the other property calls.
                        String resultString = new String(task.getResult());
                        LocalStorageDiskResponseParser.validateGenericDiskPropertiesResponse(resultString);
                        return null;
                    }
                });
    }

    /**
     * Disable disk encryption on a storage unit.
     *
     * @param device The device to do the operation on.
     * @param diskId Identifier for the target storage unit.
     * @param cancellationToken Optional cancellation token to cancel the request.
     * @return A {@link Task} which will complete successfully on success, or fault with an
     * exception on failure.
     */
    public Task<Void> disableDiskEncryptionAsync(VapixDevice device, String diskId,
                                                 CancellationToken cancellationToken) {
        // Same flow as enabling encryption, but no passphrase is sent.
        return cgiClient.getDataAsync(device, "axis-cgi/disks/properties/disablediskencryption.cgi",
                RequestBuilder.makeDisableDiskEncryptionRequest(diskId), cancellationToken)
                .onSuccess(new Continuation<byte[], Void>() {
                    @Override
                    public Void then(Task<byte[]> task) throws InvalidServerResponseVapixException,
                            InvalidRequestVapixException {
                        String resultString = new String(task.getResult());
                        LocalStorageDiskResponseParser.validateGenericDiskPropertiesResponse(resultString);
                        return null;
                    }
                });
    }

    /**
     * Check on status for a job progressing on the storage unit identified by the provided disk id.
     *
     * @param device The device to get the job status from.
     * @param diskId Identifier for the target storage unit.
     * @param jobId Identifier of the job.
     * @param cancellationToken Optional cancellation token to cancel the request.
     * @return A {@link Task} which will complete with a {@link VapixJob} with information about
     * the status of the job, on success, or fault with an exception on failure.
     */
    public Task<VapixJob> getDiskJobAsync(VapixDevice device, String diskId, int jobId,
                                          CancellationToken cancellationToken) {
        // jobId is not declared final, so this final copy lets the anonymous continuation capture
        // it for the parser.
        final int finalJobId = jobId;
        return cgiClient.postAsync(device, "axis-cgi/disks/job.cgi",
                RequestBuilder.makeJobRequest(diskId, finalJobId), cancellationToken)
                .onSuccess(new Continuation<String, VapixJob>() {
                    @Override
                    public VapixJob then(Task<String> task) throws InvalidServerResponseVapixException,
                            InvalidRequestVapixException {
                        return LocalStorageDiskResponseParser.parseGetJobResponse(task.getResult(),
                                finalJobId);
                    }
                });
    }
}
