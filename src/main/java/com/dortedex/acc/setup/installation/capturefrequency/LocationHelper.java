/*
 * Reads the country code of the phone's current configuration locale for choosing a power-line
 * frequency.
 */
package com.dortedex.acc.setup.installation.capturefrequency;

import android.content.Context;

public class LocationHelper {

    private final Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    public String getCountryCode() {
        // Locale.getCountry returns an empty string when the locale has no country, which the
        // frequency lookup maps to UNKNOWN.
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
