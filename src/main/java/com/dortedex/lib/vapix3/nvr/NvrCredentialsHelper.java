package com.dortedex.lib.vapix3.nvr;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Generates the user name and password of a network share the app creates on an NVR.
 */
public final class NvrCredentialsHelper {
    private static final String USERNAME_PREFIX = "nvr";
    private static final SecureRandom RANDOM = new SecureRandom();

    private NvrCredentialsHelper() {
    }

    /**
     * "nvr" followed by 12 random lowercase hex digits, for example "nvr3fa2c90b1e7d".
     */
    public static String generateUsername() {
        return USERNAME_PREFIX + randomHex(6);
    }

    /**
     * 32 random lowercase hex digits.
     */
    public static String generatePassword() {
        return randomHex(16);
    }

    private static String randomHex(int byteCount) {
        byte[] bytes = new byte[byteCount];
        RANDOM.nextBytes(bytes);
        StringBuilder result = new StringBuilder(byteCount * 2);
        for (byte b : bytes) {
            result.append(String.format(Locale.US, "%02x", b));
        }
        return result.toString();
    }
}
