package com.dortedex.acc.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.dortedex.lib.log.AxisLog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class responsible for writing device parameters to database. Asynchronous update methods first tries
 * to update existing rows for given parameters and then inserts rest of the parameters that does not exist
 * to database.
 */
public class DeviceParamDatabaseWriter {

    private final ContentResolver contentResolver;
    /**
     * Tokens start at 1 and are unique only within one writer instance.
     */
    private AtomicInteger tokenCounter = new AtomicInteger(0);
    /**
     * This is static, so it serializes blocking updates from every writer instance in the process.
     */
    private static final Object databaseWriterLock = new Object();

    private static class DeviceParamAsyncQueryHandler extends AsyncQueryHandler {
        /**
         * Held weakly so a pending query does not keep the writer alive. If the writer has been
         * collected, the fallback insert is skipped and logged.
         */
        private final WeakReference<DeviceParamDatabaseWriter> deviceParamDatabaseWriter;
        DeviceParamAsyncQueryHandler(DeviceParamDatabaseWriter deviceParamDatabaseWriter, ContentResolver cr) {
            super(cr);
            this.deviceParamDatabaseWriter = new WeakReference<>(deviceParamDatabaseWriter);
        }

        /**
         * Called when an asynchronous update is complete. If update count is 0 then insert new parameter is done instead.
         *
         * @param token Same token that was passed to
         *              {@link AsyncQueryHandler#startUpdate(int, Object, Uri, ContentValues, String, String[])}
         * @param cookie Object that was provided in startUpdate(). Used to determine whether to add
         *               new parameter or not if update result is 0.
         * @param result The number of rows updated in the database.
         */
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            // If nothing was updated, then insert new parameter
            if (result == 0 && cookie != null && cookie instanceof ContentValues) {
                // The cookie is the same ContentValues given to startUpdate, so the insert carries
                // name, value and serial number.
                DeviceParamDatabaseWriter writer = this.deviceParamDatabaseWriter.get();
                if (writer != null) {
                    writer.insertAsync((ContentValues) cookie);
                } else {
                    AxisLog.e("WeakReference<DeviceParamDatabaseWriter> was null");
                }

            }
        }
    }

    private static final String SQL_SERIAL_NUMBER_AND_PARAM_NAME_UPDATE_WHERE =
            "serial_number = ? AND param_name = ?";

    public DeviceParamDatabaseWriter(ContentResolver resolver) {
        this.contentResolver = resolver;
    }

    /**
     * Inserts device param to be written to database without checking if parameter already exists in database
     *
     * @param contentValues Parameter name, value and serial number wrapped in ContentValues
     *                      to be inserted to database
     * @return Token used to track which insertion this was done
     */
    public int insertAsync(ContentValues contentValues) {
        // A new handler is created per call. The null cookie means its insert completion triggers
        // nothing further.
        int token = tokenCounter.incrementAndGet();
        DeviceParamAsyncQueryHandler queryHandler = new DeviceParamAsyncQueryHandler(this, contentResolver);
        queryHandler.startInsert(token, null, Contract.DEVICE_PARAM.CONTENT_URI, contentValues);
        return token;
    }

    /**
     * Async updates row in database having 'deviceSerialNumber' and param name specified in given ContentValues.
     * If no rows are updated, insertAsync() is called to insert it as a new param to the database.
     *
     * @param values           Param values to be updated
     * @param deviceSerialNumber Key to use in update query as string
     * @return Token which can be used to track the query
     */
    public int updateAsync(ContentValues values, String deviceSerialNumber) {
        int token = tokenCounter.incrementAndGet();
        // This mutates the caller's ContentValues.
        if (!values.containsKey("serial_number")) { // Set the serial number if it was not present
            values.put("serial_number", deviceSerialNumber);
        }
        DeviceParamAsyncQueryHandler queryHandler = new DeviceParamAsyncQueryHandler(this, contentResolver);
        // values is passed as the cookie so onUpdateComplete can insert it when no row matched.
        // The update and the later insert run as separate operations, outside databaseWriterLock.
        queryHandler.startUpdate(token,
                values,
                Contract.DEVICE_PARAM.CONTENT_URI,
                values,
                SQL_SERIAL_NUMBER_AND_PARAM_NAME_UPDATE_WHERE,
                new String[]{deviceSerialNumber, String.valueOf(values.get("param_name"))});

        return token;
    }

    /**
     * Updates all params found in params map to device to database
     * @param params Params mapped with param name to param value to be written to database
     * @param deviceSerialNumber Serial number of device to which param values are updated to
     */
    public void updateAsync(Map<String, String> params, String deviceSerialNumber) {
        // Each entry becomes its own update, with a possible insert. Completions are not awaited,
        // so entries may finish in any order.
        for (Map.Entry param : params.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("param_name", (String)param.getKey());
            values.put("param_value", (String)param.getValue());
            values.put("serial_number", deviceSerialNumber);
            updateAsync(values, deviceSerialNumber);
        }
    }

    /**
     * Iterates through all param values and updates/inserts in a blocking manner
     *
     * ONLY USE ON BACKGROUND THREAD
     *
     * @param paramValues Named parameters to be added/replaced to database
     * @param deviceSerialNumber Serial number of device used to identify params against
     */
    public void update(Map<String, String> paramValues, String deviceSerialNumber) {
        // Each entry is written separately. If one insert throws, the loop stops and earlier
        // entries stay written.
        for (Map.Entry param : paramValues.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("param_name", (String)param.getKey());
            values.put("param_value", (String)param.getValue());
            values.put("serial_number", deviceSerialNumber);
            update(values, deviceSerialNumber);
        }
    }

    /**
     * Blocking modification operation to DeviceParam table if there is need to be certain that data is written
     * prior to continuing.
     *
     * ONLY USE ON BACKGROUND THREAD
     *
     * @param values Parameter name, value and serial number wrapped in ContentValues
     *                      to be inserted to database
     * @param deviceSerialNumber Serial number of device to identify param
     */
    private void update(ContentValues values, String deviceSerialNumber) {
        if (!values.containsKey("serial_number")) { // Set the serial number if it was not present
            values.put("serial_number", deviceSerialNumber);
        }
        // Ensure only one thread updates or inserts values to database at the time
        synchronized (databaseWriterLock) {
            // Rows are matched on deviceSerialNumber, not on any serial_number already present in
            // values.
            int rowsUpdated = contentResolver.update(
                    Contract.DEVICE_PARAM.CONTENT_URI,
                    values,
                    SQL_SERIAL_NUMBER_AND_PARAM_NAME_UPDATE_WHERE,
                    new String[]{deviceSerialNumber, String.valueOf(values.get("param_name"))});
            // If no columns were updated, then insert new parameter to database
            if (rowsUpdated <= 0) {
                // This is still inside the lock, so no other blocking caller can insert the same
                // name between the update and this insert.
                insert(values);
            }
        }
    }

    /**
     * Blocking method to insert contents to database. MUST be called when already being in synchronized
     * block with databaseWriterLock object.
     *
     * @param values Values to be inserted to database
     */
    private void insert(ContentValues values) {
        Uri uri = contentResolver.insert(Contract.DEVICE_PARAM.CONTENT_URI, values);
        if (uri == null) {
            // A null Uri means the provider did not insert. This propagates out of update() and
            // ends the calling loop.
            throw new RuntimeException("Failed to insert device params to ContentProvider.");
        }
    }

    public int deleteAllAsync() {
        int token = tokenCounter.incrementAndGet();
        DeviceParamAsyncQueryHandler queryHandler = new DeviceParamAsyncQueryHandler(this, contentResolver);
        // A null where clause and null args delete every row, for all devices.
        queryHandler.startDelete(token, null, Contract.DEVICE_PARAM.CONTENT_URI, null, null);
        return token;
    }

}
