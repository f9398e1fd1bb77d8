/*
 * Checks a proposed name against its original value, against the other existing names, for blank
 * input and for forbidden characters. The constructor removes the original name from the caller's
 * collection, so that collection changes and keeping the current name never counts as a duplicate.
 */
package com.dortedex.acc.configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NameValidator {

    /**
     * Only ';' is rejected; each listed character fails the name if it appears anywhere in it.
     */
    public static final List<Character> INVALID_CHARS = Collections.singletonList(';');
    private final String originalName;
    private final Collection<String> existingNames;

    public NameValidator(String originalName, Collection<String> existingNames) {
        this.originalName = originalName;
        this.existingNames = existingNames;
        // Removes one occurrence of the original; the caller's collection must be modifiable.
        this.existingNames.remove(originalName);
    }

    public boolean doesAlreadyExist(String name) {
        return existingNames.contains(name);
    }

    public boolean isSameAsOriginal(String name) {
        return originalName.equals(name);
    }

    public boolean isEmpty(String name) {
        return name.trim().isEmpty();
    }

    public boolean containsInvalidCharacters(String name) {
        return containsInvalidCharacters(name, INVALID_CHARS);
    }

    private boolean containsInvalidCharacters(String name, List<Character> invalidChars) {
        for (Character character : invalidChars) {
            if (name.contains(character.toString())) {
                return true;
            }
        }
        return false;
    }
}
