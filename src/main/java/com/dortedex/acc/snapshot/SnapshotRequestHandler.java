/*
 * Plugs into Picasso as a RequestHandler for snapshot: URIs that encode a camera's address,
 * serial, video source index and credentials. load parses the URI and serves the image from the
 * SnapshotFileHandler disk cache when a file is there. Otherwise it blocks while a Bolts task
 * chain reads the camera's low stream profile, fetches a snapshot at that resolution, and saves
 * the bytes to disk in the background. Static identifier lists and a static file lock are shared
 * by every instance, so clearMemoryAndDiskCache, cancelSnapshotRequests and the disk access all
 * act across instances.
 */
package com.dortedex.acc.snapshot;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.image.ImageClient;
import com.dortedex.lib.vapix3.image.SnapshotOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class SnapshotRequestHandler extends RequestHandler {

    private static final String SCHEME_SNAPSHOT = "snapshot";
    private static final String AUTHORITY_SEPARATOR = ":";
    private static final String QUERY_PARAM_SERIAL = "serial";
    private static final String QUERY_PARAM_VIDEO_SOURCE = "videoSource";
    private static final String QUERY_PARAM_USER = "user";
    private static final String QUERY_PARAM_PASS = "password";
    /**
     * Width and height used when no low stream profile is stored for the camera.
     */
    private static final int[] SNAPSHOT_DEFAULT_RESOLUTION = new int[]{640, 360};

    /**
     * A synchronized list makes each add thread-safe, but iteration must hold the list's own lock,
     * which the static clear and cancel methods do.
     */
    private static final List<String> requestedSnapshots = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> cachedSnapshots = Collections.synchronizedList(new ArrayList<String>());
    private static final Object snapshotFileLock = new Object();

    private final Context context;
    private final SnapshotFileHandler snapshotFileHandler;
    private final StreamProfileDatabaseReader databaseReader;

    public SnapshotRequestHandler(Context context) {
        this.context = context;
        this.snapshotFileHandler = new SnapshotFileHandler(context);
        this.databaseReader = new StreamProfileDatabaseReader();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // Only the scheme is checked; Picasso passes URIs with other schemes to its other
        // handlers.
        return SCHEME_SNAPSHOT.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String[] addressSplit = request.uri.getAuthority().split(AUTHORITY_SEPARATOR);
        String ipAddress = addressSplit[0];
        int port = Integer.parseInt(addressSplit[1]);
        String serial = request.uri.getQueryParameter(QUERY_PARAM_SERIAL);
        int videoSource = Integer.parseInt(request.uri.getQueryParameter(QUERY_PARAM_VIDEO_SOURCE));
        String user = request.uri.getQueryParameter(QUERY_PARAM_USER);
        String pass = request.uri.getQueryParameter(QUERY_PARAM_PASS);
        String cameraId = getCameraIdentifier(serial, videoSource);

        // A disk hit returns before any network access, and its identifier is recorded so
        // clearMemoryAndDiskCache invalidates it later.
        Result resultFromFile = getSnapshotFromFile(cameraId);
        if (resultFromFile != null) {
            cachedSnapshots.add(cameraId);
            return resultFromFile;
        }

        VapixDevice vapixDevice = new VapixDevice(ipAddress, port, user, pass, serial);
        return downloadSnapshot(cameraId, serial, vapixDevice, videoSource);
    }

    /**
     * Produces exactly the URI shape that load parses, with the IP and port in the authority and
     * everything else as query parameters.
     */
    public static Uri createSnapshotUri(String ip, int port, String serial, int videoSourceIndex, String user,
                                        String password) {
        return new Uri.Builder()
                .scheme(SCHEME_SNAPSHOT)
                .authority(ip + AUTHORITY_SEPARATOR + port)
                .appendQueryParameter(QUERY_PARAM_SERIAL, serial)
                .appendQueryParameter(QUERY_PARAM_VIDEO_SOURCE, Integer.toString(videoSourceIndex))
                .appendQueryParameter(QUERY_PARAM_USER, user)
                .appendQueryParameter(QUERY_PARAM_PASS, password)
                .build();
    }

    /**
     * Converts the cursor's current row into a Camera; the password is passed in separately
     * because it is not taken from the row.
     */
    public static Uri createSnapshotUriFromCursor(Cursor cursor, String password) {
        Camera camera = CameraCursorTransformer.transform(cursor);
        return createSnapShotUriFromCamera(camera, password);
    }

    public static Uri createSnapShotUriFromCamera(Camera camera, String password) {
        return createSnapshotUri(camera.getAddress(), camera.getPort(), camera.getSerialNumber(),
                camera.getVideoSource(), camera.getUsername(), password);
    }

    /**
     * Delete all cached snapshot images.
     */
    public static void clearMemoryAndDiskCache(Context context) {
        // Invalidates every identifier recorded so far, then empties the list so a later call only
        // covers newer entries, and finally wipes and recreates the disk folder.
        synchronized (cachedSnapshots) {
            for (String snapshot : cachedSnapshots) {
                Picasso.with(context).invalidate(snapshot);
            }
            cachedSnapshots.clear();
        }
        new SnapshotFileHandler(context).reset();
    }

    public static void cancelSnapshotRequests(Context context) {
        synchronized (requestedSnapshots) {
            // Cancels Picasso requests tagged with each identifier that began a download, then
            // forgets those identifiers.
            for (String snapshot : requestedSnapshots) {
                Picasso.with(context).cancelTag(snapshot);
            }
            requestedSnapshots.clear();
        }
    }

    private Result getSnapshotFromFile(String cameraId) throws IOException {
        // The shared lock keeps this check and open from overlapping a background save, though
        // Picasso reads the returned stream after the lock is released.
        synchronized (snapshotFileLock) {
            if (snapshotFileHandler.snapshotExists(cameraId)) {
                Uri uri = Uri.fromFile(new File(snapshotFileHandler.getAbsolutePathToSnapshot(cameraId)));
                InputStream input = context.getContentResolver().openInputStream(uri);
                if (input != null) {
                    AxisLog.d("Loading existing snapshot from disk for camera: " + cameraId);
                    return new Result(input, Picasso.LoadedFrom.DISK);
                }
            }
        }
        return null;
    }

    private Result downloadSnapshot(final String cameraId, final String serial, final VapixDevice vapixDevice,
                                    final int videoSource) {
        AxisLog.d("Downloading snapshot for camera: " + cameraId);
        // Recorded before the download starts, so cancelSnapshotRequests can reach a request that
        // is still in flight.
        requestedSnapshots.add(cameraId);

        // The database lookup runs on a background thread and its profile feeds the next step.
        Task<Result> result = Task.callInBackground(new Callable<StreamProfile>() {
            @Override
            public StreamProfile call() {
                return databaseReader.fetchStreamProfile(serial, videoSource, StreamProfileType.LOW);
            }
        }).continueWithTask(new Continuation<StreamProfile, Task<byte[]>>() {
            @Override
            public Task<byte[]> then(Task<StreamProfile> task) {
                // A null profile, meaning no stored low stream profile, falls back to the 640x360
                // default.
                StreamProfile profile = task.getResult();

                Resolution resolution = new Resolution(SNAPSHOT_DEFAULT_RESOLUTION);
                if (profile != null) {
                    resolution = profile.getResolution();
                }

                ImageClient imageClient = new ImageClient();
                SnapshotOptions options = new SnapshotOptions(resolution);
                return imageClient.getSnapshotAsync(vapixDevice, options, videoSource,
                        new CancellationTokenSource().getToken());
            }
        }).continueWith(new Continuation<byte[], Result>() {
            @Override
            public Result then(Task<byte[]> task) {
                // Two separate streams over the same byte array let the background save and
                // Picasso each read from the start independently.
                if (task.getResult() != null) {
                    saveSnapshotToFileAsync(cameraId, new ByteArrayInputStream(task.getResult()));
                    cachedSnapshots.add(cameraId);
                    return new Result(new ByteArrayInputStream(task.getResult()), Picasso.LoadedFrom.NETWORK);
                } else {
                    AxisLog.w("Error with snapshot download for camera: " + cameraId);
                    return null;
                }
            }
        });
        try {
            // Blocks the loading thread until the whole chain finishes; an interruption is logged
            // and results in null.
            result.waitForCompletion();
        } catch (InterruptedException e) {
            AxisLog.w("Error with snapshot download for camera: " + cameraId);
            return null;
        }
        return result.getResult();
    }

    /**
     * Fire-and-forget: load returns before the file is written, so another load for the same
     * camera in the meantime misses the disk and downloads again.
     */
    private void saveSnapshotToFileAsync(final String cameraId, final InputStream inputStream) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                AxisLog.d("Saving snapshot to file for camera: " + cameraId);
                synchronized (snapshotFileLock) {
                    snapshotFileHandler.saveSnapshotToFile(cameraId, inputStream);
                }
                return null;
            }
        });
    }

    private String getCameraIdentifier(String serial, int videoSource) {
        // Joins the serial and index with an underscore, for example "ABC123" and 2 give
        // "ABC123_2", which is also the file name stem.
        return serial + '_' + videoSource;
    }
}
