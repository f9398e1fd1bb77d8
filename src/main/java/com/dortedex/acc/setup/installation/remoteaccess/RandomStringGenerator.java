/*
 * Builds a string of the requested length by picking each character independently and uniformly
 * from the given array with SecureRandom.
 */
package com.dortedex.acc.setup.installation.remoteaccess;

import java.security.SecureRandom;

public class RandomStringGenerator {
    public String generateRandomStringFromChars(char[] allowedCharacters, int length) {
        final StringBuilder passwordStringBuilder = new StringBuilder();
        final SecureRandom secureRandom = new SecureRandom();
        // A zero or negative length yields an empty string, and an empty character array makes
        // nextInt throw.
        while(length-- > 0) {
            char passwordCharacter = allowedCharacters[secureRandom.nextInt(allowedCharacters.length)];
            passwordStringBuilder.append(passwordCharacter);
        }
        return passwordStringBuilder.toString();
    }
}
