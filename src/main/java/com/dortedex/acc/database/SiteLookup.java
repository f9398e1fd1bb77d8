package com.dortedex.acc.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dortedex.acc.helpers.AuthPrefsHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads site membership from the content provider and site passwords from AuthPrefsHelper.
 */
public class SiteLookup {

    private final Context context;
    private final AuthPrefsHelper authPrefsHelper;

    public SiteLookup(Context context) {
        this(context, new AuthPrefsHelper(context));
    }

    public SiteLookup(Context context, AuthPrefsHelper authPrefsHelper) {
        this.context = context;
        this.authPrefsHelper = authPrefsHelper;
    }

    /**
     * Gets the site ids for the device with the specific serial number.
     *
     * @param serialNumber Serial number of the device.
     * @return The site ids for the device with the serial number.
     */
    public Set<String> getSiteIdsForDevice(@NonNull String serialNumber) {
        Set<String> sites = new HashSet<>();
        Cursor cursor = getCursorForSerialNumber(serialNumber);
        // A null cursor gives an immutable empty set, while the normal path returns a mutable one.
        if (cursor == null) {
            return Collections.emptySet();
        }

        try {
            // On an empty cursor isAfterLast is already true, so the loop never runs. Duplicate
            // site ids collapse into one entry in the set.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                sites.add(cursor.getString(cursor.getColumnIndex("site_id")));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return sites;
    }

    /**
     * Gets the password for site ids.
     *
     * @param siteIds List of site ids.
     * @return Map with siteId as key and password as value, null if no password is stored for the siteId.
     */
    public Map<String, String> getPasswordForSiteIds(@NonNull Collection<String> siteIds) {
        // Every input id gets a key, even when its password is null. Repeated ids collapse into
        // one entry.
        Map<String, String> siteIdsPasswordMap = new HashMap<>();
        for (String siteId : siteIds) {
            siteIdsPasswordMap.put(siteId, getPasswordForSiteId(siteId));
        }
        return siteIdsPasswordMap;
    }

    /**
     * Gets the password for site id.
     *
     * @param siteId of the site.
     * @return Password, null if no password is stored for the siteId.
     */
    public String getPasswordForSiteId(@NonNull String siteId) {
        String pass = authPrefsHelper.getSitePassword(siteId);
        // Empty and missing passwords both come back as null, so callers need only a null check.
        if (TextUtils.isEmpty(pass)) {
            return null;
        }
        return pass;
    }

    private Cursor getCursorForSerialNumber(@NonNull String serialNumber) {
        ContentResolver contentResolver = context.getContentResolver();
        // The serial number is bound as an argument, so it is never parsed as SQL.
        return contentResolver.query(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, null,
            "serial_number = ?",
            new String[]{ serialNumber }, null);
    }
}
