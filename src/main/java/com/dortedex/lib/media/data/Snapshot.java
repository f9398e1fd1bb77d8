package com.dortedex.lib.media.data;

import android.graphics.Bitmap;

/**
 * A snapshot image and the time (epoch milliseconds) it was taken.
 */
public class Snapshot {

    private final long timestamp;
    private final Bitmap bitmap;

    public Snapshot(long timestamp, Bitmap bitmap) {
        this.timestamp = timestamp;
        this.bitmap = bitmap;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
