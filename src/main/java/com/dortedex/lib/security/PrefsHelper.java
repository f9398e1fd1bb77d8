package com.dortedex.lib.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one private SharedPreferences file; subclasses read and write through the protected prefs
 * field.
 */
public class PrefsHelper {

    /**
     * Subclasses pass this as the read default, so a stored empty string reads the same as a
     * missing key.
     */
    protected static final String NO_VALUE = "";
    protected SharedPreferences prefs;

    public PrefsHelper(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public boolean isEmpty() {
        // True when the file holds no keys of any type.
        return prefs.getAll().isEmpty();
    }

    /**
     * Clears all prefs synchronously.
     *
     * <string>If possible</string> {@link #clearAsync()} should be used as it is more efficient and
     * also identical in functionality (calling it clears prefs asap and lets background I/O happen
     * when it's convenient).
     *
     * @return true if cleared.
     */
    @Deprecated
    public boolean clear() {
        // commit() waits for the disk write, and returns false if writing to storage failed.
        return prefs.edit().clear().commit();
    }

    /**
     * Asynchronously clears all prefs; no return value, no guarantee that they're cleared after this call.
     */
    public void clearAsync() {
        // apply() updates the in-memory copy at once, so reads right after this see no keys, even
        // before the disk write ends.
        prefs.edit().clear().apply();
    }

    protected boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Remove synchronously.
     *
     * <string>If possible</string> {@link #removeAsync(String)} should be used as it is more efficient and 
     * also identical in functionality (calling it removes the key asap and lets background I/O happen
     * when it's convenient).
     *
     * @param key the key to remove
     * @return true if successful (but note that this doesn't take into account if the key was present or not).
     */
    @Deprecated
    protected boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }

    /**
     * Asynchronously removes the key at some point in time.
     *
     * @param key the key to remove
     */
    protected void removeAsync(String key) {
        // Same in-memory effect as remove(String), without waiting on the disk write or reporting
        // its failure.
        prefs.edit().remove(key).apply();
    }
}
