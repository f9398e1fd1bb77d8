package com.dortedex.lib.vapix3.helpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses CGI replies made of "key=value" lines.
 */
public final class KeyValueParserHelper {

    private KeyValueParserHelper() {
    }

    /**
     * One entry per line that holds "=" after a non-empty key: the key is the trimmed text before
     * the first "=", the value the trimmed rest (so "a=b=c" gives a -> "b=c"). Lines without a key
     * are skipped, a repeated key keeps its last value, and a null or blank reply gives an empty
     * map. For example "pan=10.5\r\ntilt=-3\n" gives {pan=10.5, tilt=-3}.
     */
    public static Map<String, String> parseKeyValues(String response) {
        Map<String, String> result = new LinkedHashMap<>();
        if (response == null) {
            return result;
        }
        for (String line : response.split("\n")) {
            int separator = line.indexOf('=');
            if (separator <= 0) {
                continue;
            }
            String key = line.substring(0, separator).trim();
            if (key.isEmpty()) {
                continue;
            }
            result.put(key, line.substring(separator + 1).trim());
        }
        return result;
    }
}
