/*
 * Stream profile rows are updated off the calling thread by row id through an AsyncQueryHandler.
 * Each request gets a new int token, which is returned to the caller.
 */
package com.dortedex.acc.video.streamprofile;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.dortedex.acc.database.Contract;

import java.util.concurrent.atomic.AtomicInteger;

public class StreamProfileDatabaseWriter {

    private final AsyncQueryHandler asyncQueryHandler;
    /**
     * incrementAndGet gives the first request token 1 and distinct tokens to concurrent callers.
     */
    private AtomicInteger tokenCounter = new AtomicInteger(0);

    public StreamProfileDatabaseWriter(ContentResolver contentResolver) {
        asyncQueryHandler = new StreamProfileAsyncQueryHandler(contentResolver);
    }

    public int updateAsync(ContentValues streamProfile, long id) {
        int thisToken = tokenCounter.incrementAndGet();
        Uri uri = ContentUris.withAppendedId(Contract.STREAM_PROFILE.CONTENT_URI, id);
        // The appended id selects the row, so no selection or cookie is passed.
        asyncQueryHandler.startUpdate(thisToken, null, uri, streamProfile, null, null);
        return thisToken;
    }

    /**
     * AsyncQueryHandler is abstract, so this subclass exists only to instantiate it.
     */
    private static class StreamProfileAsyncQueryHandler extends AsyncQueryHandler {
        StreamProfileAsyncQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }
    }
}
