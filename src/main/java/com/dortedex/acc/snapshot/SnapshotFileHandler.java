/*
 * Manages a disk cache of camera snapshot images, one JPEG per camera identifier in a snapshots
 * folder under the app's cache directory. The constructor only computes the folder path, and
 * nothing is created on disk until makeSnapshotDir, reset or saveSnapshotToFile runs. reset
 * deletes the folder's files and recreates the folder, while saveSnapshotToFile copies a stream
 * into the identifier's file, replacing any earlier one.
 */
package com.dortedex.acc.snapshot;

import android.content.Context;

import com.dortedex.lib.log.AxisLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SnapshotFileHandler {

    private static final String SNAPSHOT_CACHE_DIR_NAME = "snapshots";

    private File snapshotDir;

    public SnapshotFileHandler(Context context) {
        snapshotDir = new File(context.getCacheDir(), SNAPSHOT_CACHE_DIR_NAME);
    }

    public boolean snapshotDirExists() {
        return snapshotDir.exists();
    }

    /**
     * mkdir creates only the last path component and returns false when the folder already exists,
     * so false does not always mean an error.
     */
    public boolean makeSnapshotDir() {
        return snapshotDir.mkdir();
    }

    public String getAbsolutePathToSnapshot(String cameraId) {
        return getFilePathToSnapshot(cameraId).getAbsolutePath();
    }

    public boolean snapshotExists(String cameraId) {
        return getFilePathToSnapshot(cameraId).exists();
    }

    public void deleteSnapshotDir() {
        if (!snapshotDir.isDirectory()) {
            AxisLog.e(snapshotDir.getAbsolutePath() + " is not directory! It can't be deleted!");
            return;
        }

        // Only direct children are deleted. A non-empty subfolder survives this loop, and the
        // folder delete below then fails and is logged.
        String[] images = snapshotDir.list();
        for (int i = 0; i < images.length; i++) {
            new File(snapshotDir, images[i]).delete();
        }

        // A folder can be deleted only when it is empty, which is why the files are removed first.
        if (snapshotDir.delete()) {
            AxisLog.d("Successfully deleted " + snapshotDir.getAbsolutePath());
        } else {
            AxisLog.e("Couldn't delete " + snapshotDir.getAbsolutePath());
        }
    }

    public boolean saveSnapshotToFile(String cameraId, InputStream in) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // Made here too, since nothing may have reset the directory yet (a wizard opened first).
            snapshotDir.mkdirs();
            input = new BufferedInputStream(in);
            output = new BufferedOutputStream(new FileOutputStream(getFilePathToSnapshot(cameraId)));
            byte[] data = new byte[1024];

            int count;
            // Writes just count bytes because the last read can fill only part of the buffer; for
            // example, 2500 bytes are copied as 1024, 1024 and 452.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            // Closing here flushes the buffered output before success is reported; the second
            // close in finally is harmless.
            input.close();
            output.close();
            AxisLog.d("Snapshot is successfully saved to " + getAbsolutePathToSnapshot(cameraId));

            return true;
        } catch (FileNotFoundException e) {
            AxisLog.e("FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            AxisLog.e("IOException: " + e.getMessage());
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
        return false;
    }

    /**
     * Logs close failures and does not rethrow them, so cleanup in finally cannot replace the
     * result of the save.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                AxisLog.e("IOException: " + e.getMessage());
            }
        }
    }

    /**
     * Delete all cached snapshot images and create the directory if it doesn't exist.
     */
    public void reset() {
        if (snapshotDirExists()) {
            deleteSnapshotDir();
        }
        // Runs even when deletion failed; a failed mkdir is only logged, and saveSnapshotToFile
        // later retries creating the folder.
        if (!makeSnapshotDir()) {
            AxisLog.e("Could not make directory for caching snapshots.");
        }
    }

    private File getFilePathToSnapshot(String cameraId) {
        // For example, the identifier "ABC123_0" maps to snapshots/ABC123_0.jpeg.
        return new File(snapshotDir, cameraId + ".jpeg");
    }
}
