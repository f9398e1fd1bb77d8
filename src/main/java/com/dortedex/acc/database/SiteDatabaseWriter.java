package com.dortedex.acc.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is a wrapper around all writing operations
 * regarding site.
 */
public class SiteDatabaseWriter {

    /**
     * Created once in the constructor. AsyncQueryHandler binds to the calling thread's Looper, so
     * the writer must be constructed on a thread that has one.
     */
    private final AsyncQueryHandler asyncQueryHandler;
    /**
     * Incremented before use, so the first token is 1. It is atomic, so concurrent callers never
     * get the same token.
     */
    private final AtomicInteger tokenCounter = new AtomicInteger(0);

    /**
     * Create a new instance of SiteDatabaseWriter.
     *
     * @param contentResolver Content resolver for the app that writes to the database.
     */
    public SiteDatabaseWriter(ContentResolver contentResolver) {
        this.asyncQueryHandler = new CustomAsyncQueryHandler(contentResolver);
    }

    /**
     * Update payload for the site with the ContentValues in a worker thread.
     *
     * @param id            The row id to update.
     * @param contentValues Key-value pairs as ContentValues.
     * @return Token that's used to cancel an operation if desired.
     */
    public int updateSiteInDatabaseAsync(long id, ContentValues contentValues) {
        int token = tokenCounter.incrementAndGet();
        // The row id goes into the URI (id 42 gives CONTENT_URI/42), so the selection stays null.
        // No completion callback is overridden, so the updated row count is never seen.
        asyncQueryHandler.startUpdate(token,
                null,
                ContentUris.withAppendedId(Contract.SITE.CONTENT_URI, id),
                contentValues, null, null);
        return token;
    }

    /**
     * Update payload for site with the value in a worker thread.
     *
     * @param id    The row id to update.
     * @param key   Key for the value to update.
     * @param value New value for the key.
     * @return Token that's used to cancel an operation if desired.
     */
    public int updateSiteInDatabaseAsync(long id, String key, String value) {
        ContentValues contentValues = new ContentValues();
        // Wraps one column value. The String and int overloads differ only in the stored type.
        contentValues.put(key, value);
        return updateSiteInDatabaseAsync(id, contentValues);
    }

    /**
     * Update payload for site with the value in a worker thread.
     *
     * @param id    The row id to update.
     * @param key   Key for the value to update.
     * @param value New value for the key.
     * @return Token that's used to cancel an operation if desired.
     */
    public int updateSiteInDatabaseAsync(long id, String key, int value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);
        return updateSiteInDatabaseAsync(id, contentValues);
    }

    private static class CustomAsyncQueryHandler extends AsyncQueryHandler {
        public CustomAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }
    }
}
