/*
 * Finds a ringtone to play: the system default ringtone if its URI yields at least one row,
 * otherwise any valid ringtone, or null when none exists. retrieveRingtoneAsync runs the lookup
 * query through an AsyncQueryHandler and hands the resulting Ringtone to a listener.
 * retrieveRingtoneUri makes the same check with a blocking query and returns the URI. cancel sets
 * a flag that stops later callbacks from this instance and cancels the pending query.
 */
package com.dortedex.acc.doorstation;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dortedex.lib.log.AxisLog;

class RingtoneRetriever {

    interface RingtoneRetrieverListener {
        void onRingtoneRetrieved(Ringtone ringtone);
    }

    /**
     * Used both to start the query and to cancel it, so the two must match.
     */
    private static final int URI_LOOKUP_TOKEN = 1;

    /**
     * Never reset, so after cancel no lookup on this instance reports back again.
     */
    private boolean cancelRequested = false;

    private final Context context;
    private UriLookupAsyncQueryHandler queryHandler;

    RingtoneRetriever(Context context) {
        this.context = context;
    }

    /**
     * Must be called on a thread with a Looper, as AsyncQueryHandler requires, and the completion
     * runs on that thread. Each call replaces the handler, so cancel reaches only the latest
     * query.
     */
    void retrieveRingtoneAsync(final RingtoneRetrieverListener listener) {

        if (listener == null) {
            // Listener is null, do not waste time do anything.
            return;
        }

        final Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        queryHandler = new UriLookupAsyncQueryHandler(context.getContentResolver(), new UriLookupAsyncQueryHandler.UriLookupAsyncQueryListener() {
            @Override
            public void onUriLookupCompleted(boolean uriFound) {

                // The caller is not interested in any more callbacks once a cancel has been requested.
                if (cancelRequested) {
                    return;
                }

                if (uriFound) {
                    // If everything is ok we just get the default ringtone.
                    Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                    notifyRingtoneRetrieverListener(listener, ringtone);
                    return;
                }

                // If no ringtone was found, try to retrieve any ringtone as a fall-back.
                AxisLog.d("Default ringtone not available, trying to find any valid ringtone");

                // Fallback used when the default URI gave no rows or a null cursor.
                Uri anyport = RingtoneManager.getValidRingtoneUri(context);

                // Null is still passed on, so the caller hears back unless the lookup was
                // cancelled.
                if (anyport == null) {
                    AxisLog.d("Failed to find valid ringtone");
                    notifyRingtoneRetrieverListener(listener, null);
                    return;
                }

                Ringtone ringtone = RingtoneManager.getRingtone(context, anyport);
                notifyRingtoneRetrieverListener(listener, ringtone);
            }
        });
        queryHandler.startQuery(URI_LOOKUP_TOKEN, null, ringtoneUri, null, null, null, null);
    }

    public Uri retrieveRingtoneUri() {

        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        ContentResolver contentResolver = context.getContentResolver();
        // try-with-resources skips close for a null resource, so a null query result falls through
        // to the fallback.
        try (Cursor cursor = contentResolver.query(ringtoneUri, null, null, null, null)) {
            // moveToFirst is true only when at least one row exists, so an empty result counts as
            // not found.
            if (cursor != null && cursor.moveToFirst()) {
                return ringtoneUri;
            }
        }

        // If no ringtone was found, try to retrieve any ringtone as a fall-back.
        AxisLog.d("Default ringtone not available, trying to find any valid ringtone");
        Uri anyport = RingtoneManager.getValidRingtoneUri(context);
        if (anyport == null) {
            AxisLog.d("Failed to find valid ringtone");
        }

        // Null when no valid ringtone exists.
        return anyport;
    }

    /**
     * The flag is set before cancelling, so a completion that still arrives is dropped by the
     * checks in the callback and in notifyRingtoneRetrieverListener.
     */
    void cancel() {
        cancelRequested = true;
        UriLookupAsyncQueryHandler handler = queryHandler;
        if (handler != null) {
            handler.cancelOperation(URI_LOOKUP_TOKEN);
        }
    }

    private void notifyRingtoneRetrieverListener(
            RingtoneRetrieverListener listener,
            Ringtone ringtone) {

        // Checked again here so every path out of the callback honours a cancel.
        if (!cancelRequested && listener != null) {
            listener.onRingtoneRetrieved(ringtone);
        }
    }

    /**
     * Turns a query result into a found or not-found flag for its listener; being static, it keeps
     * no reference to the outer instance.
     */
    private static class UriLookupAsyncQueryHandler extends AsyncQueryHandler {

        private interface UriLookupAsyncQueryListener {
            void onUriLookupCompleted(boolean isResultSetNonEmpty);
        }

        private UriLookupAsyncQueryListener listener;

        UriLookupAsyncQueryHandler(
                ContentResolver contentResolver,
                UriLookupAsyncQueryListener listener) {
            super(contentResolver);

            this.listener = listener;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            boolean isResultSetNonEmpty = false;

            // A null cursor counts as not found; a non-null one is closed here after checking for
            // a first row.
            if (cursor != null) {
                isResultSetNonEmpty = cursor.moveToFirst();
                cursor.close();
            }

            notifyUriLookupListener(isResultSetNonEmpty);
        }

        private void notifyUriLookupListener(boolean uriFound) {
            UriLookupAsyncQueryListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onUriLookupCompleted(uriFound);
            }
        }
    }
}
