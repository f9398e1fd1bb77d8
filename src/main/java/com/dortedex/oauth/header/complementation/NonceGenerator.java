/*
 * Returns a random UUID as 32 hex digits with the hyphens removed.
 */
package com.dortedex.oauth.header.complementation;

import java.util.UUID;

public class NonceGenerator {
    public static String generateNonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
