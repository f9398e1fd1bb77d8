/*
 * Clip transfers run as a download into a cleared temp folder followed by uploads through
 * NvrUploadQueue. saveClips clears the folder and then starts the download on the UI thread.
 * DownloadListener hands each finished file to the queue and records download counts and progress.
 * UploadListener records the running upload total or an upload error. Both listeners update the
 * shared counters and flags, then call checkIfTransferIsComplete, which reports once the download
 * has ended and uploads have caught up. abort and cancel stop the download and cancel the one
 * token that every queued upload receives.
 */
package com.dortedex.acc.video.saveclips;

import android.app.Activity;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.streaming.saveclip.DownloadClipsTask;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;

import java.io.File;
import java.util.List;

/**
 * Provides functionality to transfer saved clips directly to a remote storage device. The
 * recordings are first downloaded to a temporary folder on the device and then uploaded to the
 * set storage server. The locally saved files are removed once uploaded.
 */
class TransferFilesToNvrClipSaver extends ClipSaver {

    private final Activity activity;
    private final DownloadClipsTask.DownloadClipsListener downloadClipsListener;
    private final DownloadClipsHelperTask downloadClipsTask;
    private final NvrUploadQueue nvrUploadQueue;
    /**
     * Created once and final; cancelling it stops a not-yet-started download and is passed to each
     * queued upload.
     */
    private final CancellationTokenSource cancellationTokenSource;

    /**
     * Null means a partial transfer is reported as UNKNOWN.
     */
    private ErrorCode currentError;
    /**
     * Stays 0 until the first download progress callback for file index 0 supplies the count.
     */
    private int totalNumberOfFiles = 0;
    /**
     * Set from the last downloaded file's zero-based index plus one, so it is a count, not an
     * index.
     */
    private int completedDownloads = 0;
    /**
     * Running total reported by the upload queue, not incremented here.
     */
    private int completedUploads = 0;
    private double downloadProgress = 0;

    private boolean downloadDone = false;
    /**
     * Set either when uploads catch up after the download ends or at once on an upload error.
     */
    private boolean uploadDone = false;

    TransferFilesToNvrClipSaver(Activity activity, NvrUploadQueue uploadQueue) {
        this.activity = activity;
        cancellationTokenSource = new CancellationTokenSource();
        nvrUploadQueue = uploadQueue;
        downloadClipsListener = new DownloadListener();
        downloadClipsTask = new DownloadClipsHelperTask();
        // Registering here routes the queue's upload results into this saver's counters.
        uploadQueue.setUploadListener(new UploadListener());
    }

    DownloadClipsTask.DownloadClipsListener getDownloadClipsListener() {
        return downloadClipsListener;
    }

    @Override
    void saveClips(final Camera camera, final String password, final long punchInTimeInMillis,
                   final long punchOutTimeInMillis, final List<EventDb> exportEvents) {
        // Only the error is cleared per run; counters and flags keep their values.
        currentError = null;

        // Ensure we have an empty temporary folder for our files
        new DownloadedClipsTempDir().createAndClearAsync(activity)
                .onSuccessTask(new Continuation<File, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<File> task) throws Exception {
                        // Runs only after the temp folder exists, writing into its absolute path
                        // and reporting through the shared download listener.
                        downloadClipsTask.download(
                                exportEvents,
                                camera,
                                password,
                                punchInTimeInMillis,
                                punchOutTimeInMillis,
                                downloadClipsListener,
                                task.getResult().getAbsolutePath());
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR, cancellationTokenSource.getToken())
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // Only faults are logged and reported here; a run stopped through the
                        // cancellation token ends as cancelled, not faulted.
                        if (task.isFaulted()) {
                            AxisLog.exceptionWithStackTrace(task.getError());
                            // Reports zero completed out of the number of requested events.
                            getSaveProgressListener().onError(0, exportEvents.size(), ErrorCode.UNKNOWN);
                        }
                        return null;
                    }
                });
    }

    @Override
    void abort() {
        // abort uses the download task's abort, while cancel uses cancelDownload; both also cancel
        // the token.
        downloadClipsTask.abort();
        cancellationTokenSource.cancel();
    }

    @Override
    void cancel() {
        downloadClipsTask.cancelDownload();
        cancellationTokenSource.cancel();
    }

    /**
     * Check if both the download and the upload are finished and if so make sure we report the
     * status to the correct callback.
     */
    private void checkIfTransferIsComplete() {
        // Example: download ended after 3 files, so uploads finish when completedUploads reaches
        // 3.
        if (downloadDone && completedUploads == completedDownloads) {
            uploadDone = true;
        }

        if (uploadDone) {
            // Success needs both counts equal to the total; 3 of 4 downloaded goes to the error
            // branch.
            if (completedDownloads == totalNumberOfFiles && completedUploads == totalNumberOfFiles) {
                AxisLog.i("Transfer of " + totalNumberOfFiles + " file(s) completed successfully");
                getSaveProgressListener().onSuccess(totalNumberOfFiles);
            } else {
                AxisLog.i("Transfer completed, " + completedUploads + " of " + totalNumberOfFiles
                        + " file(s) successfully transferred");
                getSaveProgressListener().onError(completedUploads, totalNumberOfFiles,
                        currentError != null ? currentError : ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * Sum all task results and call progress updater accordingly:
     * Total progress = ((download * 0.5) + (upload * 0.5)).
     */
    private void sendProgressUpdate() {
        // Guards the division while the total is still unknown (0).
        double progress = totalNumberOfFiles == 0 ? 0 : (float) completedUploads / (float) totalNumberOfFiles;

        // Example: 1 of 4 uploaded (0.25) with downloadProgress 0.6 gives 0.3 + 0.125 = 0.425.
        progress = (downloadProgress / 2) + (progress / 2);
        getSaveProgressListener().onProgress(completedUploads, totalNumberOfFiles, progress);
    }

    private class UploadListener implements NvrUploadQueue.NvrUploadListener {
        @Override
        public void onFileUploaded(int filesUploaded) {
            AxisLog.i(filesUploaded + " file(s) successfully uploaded");
            completedUploads = filesUploaded;
            sendProgressUpdate();
            checkIfTransferIsComplete();
        }

        @Override
        public void onError(Exception e) {
            AxisLog.i("File upload failed");

            // If the upload fails we cancel the download and end the transfer
            downloadClipsTask.cancelDownload();
            // Forces the completion check to report now, even though downloads may outnumber
            // uploads.
            uploadDone = true;

            // Maps the upload failure to the code reported by checkIfTransferIsComplete.
            if (e instanceof InvalidCredentialsVapixException) {
                currentError = ErrorCode.NOT_AUTHORIZED_TO_WRITE;
            } else if (e instanceof CancelException) {
                currentError = ErrorCode.CANCELLED;
            } else {
                currentError = ErrorCode.GENERIC_WRITE_FAILURE;
            }

            // Call this last, after the current error has been set, since it uses this error to
            // report the final state
            checkIfTransferIsComplete();
        }
    }

    private class DownloadListener implements DownloadClipsTask.DownloadClipsListener {

        @Override
        public void onProgress(int currentFileIndex, int numberOfFiles, double currentProgress) {
            // The file count is read only on the first file's callback.
            if (currentFileIndex == 0) {
                totalNumberOfFiles = numberOfFiles;
            }

            downloadProgress = currentProgress;
            sendProgressUpdate();
        }

        @Override
        public void onFileDownloaded(int fileIndex, int numberOfFiles, File file) {
            AxisLog.i("File successfully downloaded, queueing for upload: " + file);
            // Example: fileIndex 2 gives 3 completed downloads.
            completedDownloads = fileIndex + 1;
            // Each file is queued as soon as it is downloaded, on the UI-thread executor, with the
            // shared token.
            nvrUploadQueue.queueFileForUploadAndDeletion(file, Task.UI_THREAD_EXECUTOR, cancellationTokenSource.getToken());
        }

        @Override
        public void onSuccess(int numberOfFiles) {
            AxisLog.i("File download successfully completed, " + numberOfFiles
                    + " file(s) downloaded");
            // Both download outcomes mark the download done; the check then waits for uploads to
            // match completedDownloads.
            downloadDone = true;
            checkIfTransferIsComplete();
        }

        @Override
        public void onError(int completed, int totalRecordings) {
            AxisLog.w("File download failed, " + completed + " of " + totalRecordings
                    + " file(s) successfully downloaded");
            downloadDone = true;
            checkIfTransferIsComplete();
        }
    }
}
