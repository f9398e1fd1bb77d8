package com.dortedex.acc.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class responsible for writing My Axis Camera data to database. All methods are asynchronous.
 */
public class MyAxisCameraDatabaseWriter {

    /**
     * One handler is shared by all calls. It overrides no callbacks, so completions are not
     * observed and the returned tokens only label the queries.
     */
    private final AsyncQueryHandler asyncQueryHandler;
    private AtomicInteger tokenCounter = new AtomicInteger(0);

    private static class CustomAsyncQueryHandler extends AsyncQueryHandler {
        CustomAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }
    }

    public MyAxisCameraDatabaseWriter(ContentResolver resolver) {
        asyncQueryHandler = new CustomAsyncQueryHandler(resolver);
    }

    /**
     * Any field including non-changing fields (mainly serial number) can be updated
     * using this method. It is based on "contentProviderBaseColumnId" parameter to update
     * all columns of matching row. Use this method if multiple columns needs to be updated
     *
     * @param contentProviderBaseColumnId _ID for My Axis Camera table
     * @param values           key-value pairs to be updated. Keys must match to database columns
     * @return token value which can be used to track the progress
     */
    public int updateMyAxisCameraInDatabaseAsync(long contentProviderBaseColumnId, ContentValues values) {
        int token = tokenCounter.incrementAndGet();
        // The row is chosen by the _ID appended to the URI, so no where clause or args are passed.
        // An id with no row updates nothing.
        asyncQueryHandler.startUpdate(token,
                null,
                ContentUris.withAppendedId(Contract.MY_AXIS_CAMERA.CONTENT_URI, contentProviderBaseColumnId),
                 values,
                null,
                null);
        return token;
    }

    /**
     * Asynchronously updates MyAxisCamera table column.
     *
     * @param contentProviderBaseColumnId _ID which is used to identify the database row
     * @param key         Key name for ContentValues i.e. name of the column which is updated
     * @param value       Value used to update the column
     * @return Token for query
     */
    public int updateMyAxisCameraInDatabaseAsync(long contentProviderBaseColumnId, String key, String value) {
        // The value is stored as a String. Use the ContentValues overload to write other types or
        // several columns at once.
        ContentValues values = new ContentValues();
        values.put(key, value);
        return updateMyAxisCameraInDatabaseAsync(contentProviderBaseColumnId, values);
    }

}
