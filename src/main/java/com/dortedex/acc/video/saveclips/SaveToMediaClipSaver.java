/*
 * Saves event recordings as video files on the phone. saveClips resolves the external movies
 * folder on a background executor, then starts DownloadClipsHelperTask on the UI thread with that
 * folder's path and a DownloadListener. DownloadListener relays progress and success to the save
 * listener and makes each downloaded file visible to media apps. It also posts download errors
 * onto the main looper. abort and cancel go straight to the shared download task.
 */
package com.dortedex.acc.video.saveclips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.MediaHelper;
import com.dortedex.lib.streaming.saveclip.DownloadClipsTask;
import com.dortedex.lib.timeline.EventDb;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

class SaveToMediaClipSaver extends ClipSaver {

    private final Activity activity;
    /**
     * Used only on the MediaStore copy path, above Android P.
     */
    private final MediaHelper mediaHelper = new MediaHelper("com.dortedex.acc.fileprovider", "AXIS Camera Companion");

    /**
     * One download task per saver, shared by saveClips, abort and cancel.
     */
    private final DownloadClipsHelperTask downloadClipsTask = new DownloadClipsHelperTask();

    SaveToMediaClipSaver(Activity activity) {
        this.activity = activity;
    }

    @Override
    void saveClips(final Camera selectedCamera, final String basicAuth, final long timeFrom, final long timeTo, final List<EventDb> recordings) {
        // Starts from an already completed task so the folder lookup can be chained onto the
        // background executor.
        bolts.Task.<Void>forResult(null).onSuccessTask(new bolts.Continuation<Void, bolts.Task<File>>() {
            @Override
            public bolts.Task<File> then(bolts.Task<Void> task) {
                return Task.forResult(MediaHelper.getExternalFolder(
                        AccApplication.getContext(),
                        "AXIS Camera Companion",
                        Environment.DIRECTORY_MOVIES
                ));
            }
        }, Task.BACKGROUND_EXECUTOR).onSuccessTask(new bolts.Continuation<File, bolts.Task<Void>>() {
            @Override
            public bolts.Task<Void> then(bolts.Task<File> task) {
                // Runs on the UI thread with the folder resolved in the previous step. Progress
                // and results come back through DownloadListener, not through this chain.
                downloadClipsTask.download(recordings, selectedCamera, basicAuth, timeFrom, timeTo, new DownloadListener(), task.getResult().getAbsolutePath());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new bolts.Continuation<Void, Void>() {
            @Override
            public Void then(bolts.Task<Void> task) {
                // A failure in either step is logged here and reported to the save listener.
                if (task.isFaulted()) {
                    AxisLog.exceptionWithStackTrace(task.getError());
                    // Such a failure is reported as zero completed out of all recordings, with
                    // code UNKNOWN.
                    getSaveProgressListener().onError(0, recordings.size(), ClipSaver.ErrorCode.UNKNOWN);
                }

                return null;
            }
        });
    }

    @Override
    void abort() {
        downloadClipsTask.abort();
    }

    @Override
    void cancel() {
        downloadClipsTask.cancelDownload();
    }

    /**
     * Used on Android P and below: broadcasts a media scanner request for the file's URI so media
     * apps can list the clip.
     */
    private static void scanMediaFile(final Context context, final File savedFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(savedFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * The copy runs in the background and its outcome is only logged, so a failed copy never
     * reaches the save listener or changes the saved-file count.
     */
    private void copyFileToMediaStoreAsync(final File file) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() {
                Uri uri = mediaHelper.copyVideoFileToMediaStore(
                        activity, file, file.getName());

                return uri.getPath();
            }
        }).continueWith(new bolts.Continuation<String, Void>() {
            @Override
            public Void then(bolts.Task<String> task) {
                if (task.isFaulted()) {
                    AxisLog.e("Failed to save clip " + file.getName());
                } else {
                    AxisLog.d("Successfully saved clip to " +
                            task.getResult() + " name: " + file.getName());
                }
                return null;
            }
        });
    }

    private class DownloadListener implements DownloadClipsTask.DownloadClipsListener {

        @Override
        public void onProgress(int accIndex, int accRecordingsSize, double percentage) {
            getSaveProgressListener().onProgress(accIndex, accRecordingsSize, percentage);
        }

        @Override
        public void onFileDownloaded(int accIndex, int accRecordingsSize, File file) {
            // Above Android P the clip is copied into MediaStore; on P and below a scan broadcast
            // is sent instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                copyFileToMediaStoreAsync(file);
            } else {
                scanMediaFile(activity, file);
            }
        }

        @Override
        public void onSuccess(int numberOfSavedFiles) {
            getSaveProgressListener().onSuccess(numberOfSavedFiles);
        }

        @Override
        public void onError(final int completed, final int totalRecordings) {
            // Unlike onProgress and onSuccess, which call the save listener on the thread that
            // delivers them, errors are posted to the main looper first. They are always reported
            // with code UNKNOWN.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getSaveProgressListener().onError(completed, totalRecordings, ClipSaver.ErrorCode.UNKNOWN);
                }
            });

        }
    }
}
