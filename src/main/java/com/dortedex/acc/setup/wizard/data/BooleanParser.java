/*
 * Turns an optional text flag into a boolean.
 */
package com.dortedex.acc.setup.wizard.data;

class BooleanParser {
    private static final String YES = "yes";

    private BooleanParser() {
    }

    static boolean parseBoolean(String booleanStr) {
        boolean result = false;

        if (booleanStr != null) {
            // "yes" or "true" in any letter case gives true; null and anything else give false.
            result = YES.equalsIgnoreCase(booleanStr) || Boolean.parseBoolean(booleanStr);
        }

        return result;
    }
}
