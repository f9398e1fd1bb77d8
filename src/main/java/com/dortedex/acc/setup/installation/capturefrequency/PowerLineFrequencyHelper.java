/*
 * Maps a country code to a power-line frequency using two hard-coded tables, filled once in the
 * static initializer. Codes in the 60Hz table map to AC60HZ. Codes in the mixed table map to
 * AC50AND60HZ. Null or empty input maps to UNKNOWN. Any other code maps to AC50HZ.
 */
package com.dortedex.acc.setup.installation.capturefrequency;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class provides information about the AC frequency in different regions.
 */

public class PowerLineFrequencyHelper {

    /**
     * Keys are upper-case two-letter codes; only the keys are looked up, and the country names are
     * never read.
     */
    private final static Map<String, String> regionsWith60Hz;
    /**
     * Countries listed here have both frequencies in use, so no single value can be chosen for
     * them.
     */
    private final static Map<String, String> regionsWith50And60Hz;

    static {

        regionsWith60Hz = new HashMap<String, String>();

        regionsWith60Hz.put("AS", "American Samoa");
        regionsWith60Hz.put("AI", "Anguilla");
        regionsWith60Hz.put("AG", "Antigua and Barbuda");
        regionsWith60Hz.put("AW", "Aruba");
        regionsWith60Hz.put("BS", "Bahamas");
        regionsWith60Hz.put("BZ", "Belize");
        regionsWith60Hz.put("BM", "Bermuda");
        regionsWith60Hz.put("BR", "Brazil");
        regionsWith60Hz.put("CA", "Canada");
        regionsWith60Hz.put("KY", "Cayman Islands");
        regionsWith60Hz.put("CO", "Colombia");
        regionsWith60Hz.put("CR", "Costa Rica");
        regionsWith60Hz.put("CU", "Cuba");
        regionsWith60Hz.put("DO", "Dominican Republic");
        regionsWith60Hz.put("EC", "Ecuador");
        regionsWith60Hz.put("SV", "El Salvador");
        regionsWith60Hz.put("GU", "Guam");
        regionsWith60Hz.put("GT", "Guatemala");
        regionsWith60Hz.put("GY", "Guyana");
        regionsWith60Hz.put("HT", "Haiti");
        regionsWith60Hz.put("HN", "Honduras");
        regionsWith60Hz.put("MX", "Mexico");
        regionsWith60Hz.put("FM", "Micronesia");
        regionsWith60Hz.put("MS", "Montserrat");
        regionsWith60Hz.put("NI", "Nicaragua");
        regionsWith60Hz.put("KP", "North Korea");
        regionsWith60Hz.put("PA", "Panama");
        regionsWith60Hz.put("PE", "Peru");
        regionsWith60Hz.put("PH", "Philippines");
        regionsWith60Hz.put("PR", "Puerto Rico");
        regionsWith60Hz.put("SA", "Saudi Arabia");
        regionsWith60Hz.put("KR", "South Korea");
        regionsWith60Hz.put("KN", "St. Kitts and Nevis");
        regionsWith60Hz.put("SR", "Suriname");
        regionsWith60Hz.put("TW", "Taiwan");
        regionsWith60Hz.put("TT", "Trinidad and Tobago");
        regionsWith60Hz.put("US", "United States of America");
        regionsWith60Hz.put("VE", "Venezuela");
        regionsWith60Hz.put("VI", "Virgin Islands");
        regionsWith60Hz.put("VG", "Virgin Islands, British");

        regionsWith50And60Hz = new HashMap<String, String>();

        regionsWith50And60Hz.put("JP", "Japan");
        regionsWith50And60Hz.put("AN", "Netherlands Antilles");
        regionsWith50And60Hz.put("PF", "Tahiti (French Polynesia)");
    }

    /**
     * Example: "br" becomes "BR", is found in the 60Hz table, and returns AC60HZ. "JP" returns
     * AC50AND60HZ. "SE" is in neither table and returns AC50HZ.
     */
    public static PowerLineFrequency getACFrequency(String countryCode) {

        if (countryCode == null || countryCode.isEmpty()) {
            return PowerLineFrequency.UNKNOWN;
        }

        // Locale.US keeps the upper-casing independent of the phone's locale rules, so the result
        // matches the upper-case table keys.
        String upperCaseCountryCode = countryCode.toUpperCase(Locale.US);

        if (regionsWith60Hz.containsKey(upperCaseCountryCode)) {
            return PowerLineFrequency.AC60HZ;
        }
        else if (regionsWith50And60Hz.containsKey(upperCaseCountryCode)) {
            return PowerLineFrequency.AC50AND60HZ;
        }
        else {
            // 50Hz is the fallback for every non-empty code missing from both tables, including
            // codes that are not real countries.
            return PowerLineFrequency.AC50HZ;
        }
    }
}
