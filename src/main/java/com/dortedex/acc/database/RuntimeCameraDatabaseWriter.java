/*
 * Writes per-camera runtime rows, keyed by my_axis_camera_id, into runtime_camera through the
 * content resolver, either synchronously or through AsyncQueryHandler operations posted to the
 * main thread. Each async call takes a fresh token from a shared atomic counter, and most of them
 * return it. Update-or-insert happens in two steps: a synchronous update falls back to insert when
 * no row matched, and an async update that carries its ContentValues as cookie falls back to
 * insertAsync from onUpdateComplete.
 */
package com.dortedex.acc.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dortedex.acc.data.Camera;
import com.dortedex.lib.log.AxisLog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RuntimeCameraDatabaseWriter {

    /**
     * Matches runtime rows by their camera's my_axis_camera_id rather than by their own _id; the
     * one bound argument is that ID as a string.
     */
    private static final String SQL_RUNTIME_CAMERA_UPDATE_WHERE = "my_axis_camera_id = ?";
    /**
     * Incremented before each async operation so every handler call gets its own token; atomic so
     * concurrent callers never receive the same value.
     */
    private AtomicInteger tokenCounter = new AtomicInteger(0);

    private final ContentResolver contentResolver;

    public RuntimeCameraDatabaseWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Sends the values both as the update and as the cookie, so a zero-row update is followed by
     * an insert of the same values; the inserted row only has a my_axis_camera_id if the values
     * already hold one, as this method does not add it.
     */
    public int updateAsync(final ContentValues contentValues, final long myAxisCameraLocalDbId) {
        final int currentToken = tokenCounter.incrementAndGet();
        // AsyncQueryHandler delivers callbacks on the looper of the thread that constructs it, so
        // it is created inside a runnable on the main looper and the calling thread needs no
        // looper of its own.
        postAsyncHandlerToMainLooper(new Runnable() {
            @Override
            public void run() {
                new RuntimeCameraAsyncQueryHandler(RuntimeCameraDatabaseWriter.this, contentResolver)
                        .startUpdate(currentToken,
                                contentValues,
                                Contract.RUNTIME_CAMERA.CONTENT_URI,
                                contentValues,
                                SQL_RUNTIME_CAMERA_UPDATE_WHERE,
                                new String[]{String.valueOf(myAxisCameraLocalDbId)});
            }
        });
        return currentToken;
    }

    /**
     * Null cookie, so a delete never triggers a follow-up; unlike the other async methods, no
     * token is returned.
     */
    public void deleteAsync(final long myAxisCameraLocalDbId) {
        final int currentToken = tokenCounter.incrementAndGet();
        postAsyncHandlerToMainLooper(new Runnable() {
            @Override
            public void run() {
                new RuntimeCameraAsyncQueryHandler(RuntimeCameraDatabaseWriter.this, contentResolver)
                        .startDelete(currentToken,
                                null,
                                Contract.RUNTIME_CAMERA.CONTENT_URI,
                                SQL_RUNTIME_CAMERA_UPDATE_WHERE,
                                new String[]{String.valueOf(myAxisCameraLocalDbId)});
            }
        });
    }

    /**
     * Synchronous upsert; fills in my_axis_camera_id first, changing the caller's ContentValues,
     * so a fallback insert produces a row linked to the camera.
     */
    public void update(ContentValues contentValues, long myAxisCameraLocalDbId) {
        if (!contentValues.containsKey("my_axis_camera_id"))
            contentValues.put("my_axis_camera_id", myAxisCameraLocalDbId);

        int rowsUpdated = contentResolver.update(
                Contract.RUNTIME_CAMERA.CONTENT_URI,
                contentValues,
                SQL_RUNTIME_CAMERA_UPDATE_WHERE,
                new String[]{String.valueOf(myAxisCameraLocalDbId)}
        );
        // Zero rows means no runtime row exists yet for this camera, so one is inserted; insert
        // throws if the provider returns null.
        if (rowsUpdated <= 0)
            insert(contentValues);
    }


    /**
     * Builds a one-column update and includes my_axis_camera_id so the fallback insert from
     * updateAsync produces a linked row.
     */
    public int updateRuntimeCameraInDatabaseAsync(long runtimeCameraBaseColumnId, String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("my_axis_camera_id", runtimeCameraBaseColumnId);
        contentValues.put(key, value);

        return updateAsync(contentValues, runtimeCameraBaseColumnId);
    }

    public int updateRuntimeCamerasInDatabaseAsync(List<Long> runtimeCameraBaseColumnIdList, final ContentValues contentValues) {
        // IDs are written into the SQL as literals, e.g. [3, 8] gives my_axis_camera_id IN (3,8)
        // with null selectionArgs; an empty list gives my_axis_camera_id IN ().
        final StringBuilder selection = new StringBuilder("my_axis_camera_id IN (");
        for (Long id : runtimeCameraBaseColumnIdList) {
            String valueString = Long.toString(id);
            selection.append(valueString).append(",");
        }
        // remove last ","
        if (runtimeCameraBaseColumnIdList.size() > 0) {
            selection.deleteCharAt(selection.length() - 1);
        }
        selection.append(")");

        final int currentToken = tokenCounter.incrementAndGet();
        postAsyncHandlerToMainLooper(new Runnable() {
            @Override
            public void run() {
                // Null cookie, so cameras that have no runtime row are not inserted by this bulk
                // update.
                new RuntimeCameraAsyncQueryHandler(RuntimeCameraDatabaseWriter.this, contentResolver)
                        .startUpdate(currentToken,
                                null,
                                Contract.RUNTIME_CAMERA.CONTENT_URI,
                                contentValues,
                                selection.toString(),
                                null);
            }
        });
        return currentToken;
    }

    /**
     * transform already puts my_axis_camera_id into the values, so the fallback insert after a
     * zero-row update is linked to the camera.
     */
    public int updateRuntimeCameraInDatabaseAsync(final Camera camera) {
        final ContentValues contentValues = transform(camera);
        final int currentToken = tokenCounter.incrementAndGet();
        postAsyncHandlerToMainLooper(new Runnable() {
            @Override
            public void run() {
                new RuntimeCameraAsyncQueryHandler(RuntimeCameraDatabaseWriter.this, contentResolver)
                        .startUpdate(currentToken,
                                contentValues,
                                Contract.RUNTIME_CAMERA.CONTENT_URI,
                                contentValues,
                                SQL_RUNTIME_CAMERA_UPDATE_WHERE,
                                new String[]{String.valueOf(camera.getMyAxisCameraLocalDatabaseId())});
            }
        });
        return currentToken;
    }

    /**
     * Called from onUpdateComplete after a zero-row update; with a null cookie and no insert
     * callback, its result is not acted on.
     */
    private int insertAsync(final ContentValues contentValues) {
        final int currentToken = tokenCounter.incrementAndGet();
        postAsyncHandlerToMainLooper(new Runnable() {
            @Override
            public void run() {
                new RuntimeCameraAsyncQueryHandler(RuntimeCameraDatabaseWriter.this, contentResolver)
                        .startInsert(currentToken,
                                null,
                                Contract.RUNTIME_CAMERA.CONTENT_URI,
                                contentValues);
            }
        });
        return currentToken;
    }

    private void insert(ContentValues contentValues) {
        Uri uri = contentResolver.insert(Contract.RUNTIME_CAMERA.CONTENT_URI, contentValues);
        // The provider returns null when SQLiteDatabase.insert reports -1; this turns that into an
        // unchecked exception for update's caller.
        if (uri == null) {
            throw new RuntimeException("Failed to insert runtime camera values to ContentProvider.");
        }
    }

    private ContentValues transform(Camera camera) {
        ContentValues values = new ContentValues();
        values.put("my_axis_camera_id", camera.getMyAxisCameraLocalDatabaseId());

        // Null fields are left out rather than written as null, so an update keeps their current
        // column values; current_port is always written.
        if (camera.getConnectionStatus() != null)
            values.put("connection_status", camera.getConnectionStatus().getValue());

        if (camera.getAddress() != null)
            values.put("current_address", camera.getAddress());

        values.put("current_port", camera.getPort());

        if (camera.getUserRole() != null)
            values.put("user_role", camera.getUserRole().getValue());

        if (camera.getStreamAuthenticationMethod() != null)
            values.put("stream_authentication_method", camera.getStreamAuthenticationMethod().name());

        return values;
    }

    private void postAsyncHandlerToMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Static nested class holding only a weak link to the writer, so pending operations do not
     * keep the writer reachable.
     */
    private static class RuntimeCameraAsyncQueryHandler extends AsyncQueryHandler {

        private final WeakReference<RuntimeCameraDatabaseWriter> runtimeCameraDatabaseWriter;

        RuntimeCameraAsyncQueryHandler(RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter, ContentResolver cr) {
            super(cr);
            this.runtimeCameraDatabaseWriter = new WeakReference<>(runtimeCameraDatabaseWriter);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            // Nothing was updated: insert the values instead
            if (result == 0 && cookie != null && cookie instanceof ContentValues) {
                RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter = this.runtimeCameraDatabaseWriter.get();
                // If the writer has already been collected, the insert is skipped and only an
                // error is logged.
                if (runtimeCameraDatabaseWriter != null)
                    runtimeCameraDatabaseWriter.insertAsync((ContentValues) cookie);
                else
                    AxisLog.e("WeakReference<RuntimeCameraDatabaseWriter> was null");
            }
        }
    }
}
