/*
 * Uploads files to a networked recorder one at a time by chaining each upload onto a single shared
 * task, so files go in the order they were queued. After each upload, a callback on the
 * caller-chosen executor reports either a running success count or the error to the listener. A
 * variant also deletes the local file afterwards. Once one upload faults or is cancelled, every
 * later queued file skips its upload and reports that same outcome. waitForQueueEmpty blocks until
 * the chain, as it stood at the time of the call, has finished.
 */
package com.dortedex.acc.video.saveclips;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.system.NvrSystemClient;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Executor;

class NvrUploadQueue {
    private static final String USB_SAVE_LOCATION = "/";

    private final NvrSystemClient nvrSystemClient;
    private final VapixDevice nvr;
    private NvrUploadListener nvrUploadListener;
    /**
     * Tail of the upload chain. It starts completed so that the first queued file runs at once.
     */
    private Task<Void> task = Task.forResult(null);
    /**
     * Counts successful uploads over the queue's whole lifetime and is never reset.
     */
    private int uploadedFiles;

    NvrUploadQueue(NvrSystemClient nvrSystemClient, VapixDevice nvr) {
        this.nvrSystemClient = nvrSystemClient;
        this.nvr = nvr;
    }

    NvrUploadQueue(VapixDevice nvr) {
        this(new NvrSystemClient(), nvr);
    }

    interface NvrUploadListener {
        public void onFileUploaded(int numSavedFiles);
        public void onError(Exception e);
    }

    void setUploadListener(NvrUploadListener nvrUploadListener) {
        this.nvrUploadListener = nvrUploadListener;
    }

    void queueFileForUpload(final File file,
                            final Executor callbackExecutor,
                            final CancellationToken ct) {
        // onSuccessTask passes an earlier fault or cancellation straight through without uploading
        // this file.
        task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                return uploadFileAsync(file, ct);
            }
        }).continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                if (task.isCancelled()) {
                    AxisLog.i("File upload cancelled");
                    if (NvrUploadQueue.this.nvrUploadListener != null) {
                        NvrUploadQueue.this.nvrUploadListener.onError(new CancelException());
                    }
                } else if (task.isFaulted()) {
                    AxisLog.e("File upload failed");
                    AxisLog.exceptionWithStackTrace(task.getError());
                    if (NvrUploadQueue.this.nvrUploadListener != null) {
                        NvrUploadQueue.this.nvrUploadListener.onError(task.getError());
                    }
                } else {
                    // Incremented on the callback executor, so with two successful uploads the
                    // listener sees 1 and then 2.
                    ++uploadedFiles;
                    if (NvrUploadQueue.this.nvrUploadListener != null) {
                        NvrUploadQueue.this.nvrUploadListener.onFileUploaded(uploadedFiles);
                    }
                }
                // Returning the task keeps its outcome on the chain, where the next queued file
                // sees it.
                return task;
            }
        }, callbackExecutor);
    }

    void queueFileForUploadAndDeletion(final File file,
                                       Executor callbackExecutor,
                                       final CancellationToken ct) {
        queueFileForUpload(file, callbackExecutor, ct);

        // continueWithTask deletes the file whatever the upload's outcome, then passes that
        // outcome on unchanged.
        task = task.continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                deleteFile(file);
                return task;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    void waitForQueueEmpty() throws InterruptedException {
        task.waitForCompletion();
    }

    private Task<Void> uploadFileAsync(final File file, final CancellationToken ct) {
        AxisLog.i("Uploading file: " + file + " to " + nvr);

        // Starting from a completed task on the background executor keeps file opening off the
        // caller's thread. It also turns a missing file into a faulted task rather than a thrown
        // exception.
        return Task.<Void>forResult(null).continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                String filePath = createFilePathFromFile(file);
                InputStream fileStream = new ResettableFileInputStream(file);
                int fileSize = (int) file.length();
                return nvrSystemClient.transferToExternalAsync(nvr,
                        filePath,
                        fileStream,
                        fileSize,
                        true,
                        ct);
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    private String createFilePathFromFile(File file) {
        // Places the file by name at the root, so clip1.mp4 becomes /clip1.mp4.
        return USB_SAVE_LOCATION + file.getName();
    }

    private void deleteFile(File file) {
        AxisLog.i("Deleting file: " + file);
        boolean success = file.delete();
        if (!success) {
            AxisLog.w("Failed to delete file: " + file);
        }
    }
}
