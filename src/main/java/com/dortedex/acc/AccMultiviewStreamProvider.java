/*
 * Supplies multiview with stream items read from a camera Cursor. It turns the row at a given
 * position into a Camera and wraps it for live streaming with the shared password. The provider
 * takes ownership of each cursor passed to updateCursor and closes the previous one when it is
 * replaced. Every lookup returns null, and size returns 0, while no cursor is set.
 */
package com.dortedex.acc;

import android.database.Cursor;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.video.live.LiveStreamRequestBuilder;
import com.dortedex.lib.multiview.MultiviewStreamProvider;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamViewResource;

public class AccMultiviewStreamProvider implements MultiviewStreamProvider {
    private final String password;
    private Cursor cursor;

    public AccMultiviewStreamProvider(String password) {
        this.password = password;
    }

    public void updateCursor(Cursor cursor) {
        // Passing the same cursor again does nothing, so it is not closed while in use; passing
        // null closes the old cursor and leaves the provider empty.
        if (this.cursor != cursor) {
            if (this.cursor != null && !this.cursor.isClosed()) {
                this.cursor.close();
            }

            this.cursor = cursor;
        }
    }

    @Override
    public StreamViewResource getStreamViewResource(int position) {
        // moveToPosition returns false for a position outside 0..count-1, so an invalid position
        // yields null rather than a read of the wrong row.
        if (cursor != null && cursor.moveToPosition(position)) {
            Camera camera = CameraCursorTransformer.transform(cursor);
            // Each call builds a new resource and request builder from the current row.
            return new AccStreamViewResource(camera, new LiveStreamRequestBuilder(camera, password, AccApplication.getContext()));
        }

        return null;
    }

    @Override
    public StreamInfo getStreamInfo(int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            return CameraCursorTransformer.transform(cursor);
        }

        return null;
    }

    @Override
    public int size() {
        return cursor != null ? cursor.getCount() : 0;
    }
}
