/*
 * Manages a fixed folder named Downloaded_clips inside the app's cache directory. Background tasks
 * create it, empty it, do both in that order, or just return its path. Each task resolves to the
 * folder's File whether or not the file-system calls succeeded, and failures are only logged.
 */
package com.dortedex.acc.video.saveclips;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

class DownloadedClipsTempDir {
    private static final String CLIPS_TEMP_DIR_NAME = "Downloaded_clips";

    /**
     * If mkdirs fails, the same File is still returned, so callers may receive a folder that does
     * not exist.
     */
    Task<File> createAsync(final Context context) {
        return Task.callInBackground(new Callable<File>() {
            @Override
            public File call() throws IOException {
                File tempDir = getTempDir(context);

                if (!tempDir.exists()) {
                    AxisLog.d("Temp dir " + tempDir + " does not exist, creating it");

                    if (!tempDir.mkdirs()) {
                        AxisLog.w("Unable to make temp dir " + tempDir.getName());
                    }
                }

                return tempDir;
            }
        });
    }

    Task<File> clearAsync(final Context context) {
        return Task.callInBackground(new Callable<File>() {
            @Override
            public File call() {
                File tempDir = getTempDir(context);
                // listFiles returns null when the folder is missing or is not a directory, and in
                // that case there is nothing to delete.
                File files[] = tempDir.listFiles();

                if (files == null) {
                    return tempDir;
                }

                // Only direct children are removed. A non-empty subfolder fails to delete and is
                // only logged.
                for (File file : files) {
                    AxisLog.d("Deleting left-over file in temp dir: " + file);

                    if (!file.delete()) {
                        AxisLog.w("Unable to delete left-over file " + file.getName());
                    }
                }

                return tempDir;
            }
        });
    }

    Task<File> createAndClearAsync(final Context context) {
        // onSuccessTask runs the clear only after creation finished without a fault, so a failed
        // create skips clearing and its error reaches the caller.
        return createAsync(context).onSuccessTask(new Continuation<File, Task<File>>() {
            @Override
            public Task<File> then(Task<File> task) throws Exception {
                return clearAsync(context);
            }
        });
    }

    Task<File> getTempDirAsync(final Context context) {
        return Task.callInBackground(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return getTempDir(context);
            }
        });
    }

    private File getTempDir(Context context) {
        File cacheDir = context.getCacheDir();
        File tempDir = new File(cacheDir, CLIPS_TEMP_DIR_NAME);
        return tempDir;
    }
}
