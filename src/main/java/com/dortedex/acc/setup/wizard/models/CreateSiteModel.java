/*
 * Holds the site name and the password pair entered while creating a site and derives their
 * validation states. Two dirty flags keep empty and mismatch errors hidden until both password
 * fields have received non-empty input, while isPasswordValid and canCreateSite ignore these
 * flags. Name checks are delegated to a NameValidator.
 */
package com.dortedex.acc.setup.wizard.models;

import com.dortedex.acc.configuration.NameValidator;

import java.util.Collections;

public class CreateSiteModel {

    /**
     * matches() requires the whole password to consist of characters from this class; the quoted
     * section between \Q and \E lists the allowed punctuation literally.
     */
    private static final String PASSWORD_PATTERN = "([a-zA-Z0-9\\Q ,.:;!#$%&\u2019(+*-)/<>=?[\\^`{|~@]}\\E])+";
    private static final String EMPTY_CHAR = "";

    private String name;
    private String password;
    private String confirmPassword;
    private NameValidator siteNameValidator;
    private boolean isPasswordInputDirty;
    private boolean isConfirmPasswordInputDirty;

    public enum SiteNameValidationStatus { VALID, INVALID_CHAR, UNKNOWN }
    public enum PasswordValidationStatus { VALID, MISMATCH, INVALID_CHAR, EMPTY, UNKNOWN }

    public CreateSiteModel() {
        this(EMPTY_CHAR, EMPTY_CHAR, EMPTY_CHAR);
    }

    public CreateSiteModel(String name, String password, String confirmPassword) {
        this.name = name;
        this.password = password;
        this.confirmPassword = confirmPassword;
        // Created with the initial name and no names to compare against; later checks pass the
        // current name explicitly.
        siteNameValidator = new NameValidator(this.name, Collections.emptyList());
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The dirty flag is set once and never cleared, so clearing the field afterwards still counts
     * as edited. A null argument throws.
     */
    public void setPassword(String password) {
        // Mark this as an dirty input only if the input has been modified at least one time.
        if (!isPasswordInputDirty && !password.isEmpty()) {
            isPasswordInputDirty = true;
        }
        this.password = password;
    }

    public void setConfirmPassword(String confirmPassword) {
        // Mark this as an dirty input only if the input has been modified at least one time.
        if (!isConfirmPasswordInputDirty && !confirmPassword.isEmpty()) {
            isConfirmPasswordInputDirty = true;
        }
        this.confirmPassword = confirmPassword;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public boolean isNameValid() {
        return !isNameEmpty() && !nameContainsInvalidChars();
    }

    public boolean isPasswordValid() {
        return !password.isEmpty() && password.equals(confirmPassword) && isPasswordOnlyContainingValidChars();
    }

    public boolean canCreateSite() {
        return isNameValid() && isPasswordValid();
    }

    /**
     * Returns a trimmed copy; the stored name keeps its surrounding whitespace.
     */
    public String trimName() {
        return name.trim();
    }

    public boolean arePasswordsMatching() {
        // Reports a match until both fields are dirty: password "abc" with confirmation never
        // typed gives true.
        return !(isPasswordInputDirty && isConfirmPasswordInputDirty) || password.equals(confirmPassword);
    }

    public boolean isPasswordOnlyContainingValidChars() {
        // Empty counts as valid so that an empty password is reported as EMPTY or UNKNOWN, not
        // INVALID_CHAR.
        return password.isEmpty() || password.matches(PASSWORD_PATTERN);
    }

    public SiteNameValidationStatus getNameStatus() {
        if (isNameEmpty()) {
            return SiteNameValidationStatus.UNKNOWN;
        }
        if (nameContainsInvalidChars()) {
            return SiteNameValidationStatus.INVALID_CHAR;
        }
        return SiteNameValidationStatus.VALID;
    }

    /**
     * Order matters: EMPTY is checked before the character and mismatch checks. For example, with
     * both fields dirty, "abc" against "abd" yields MISMATCH, while the same values with only the
     * password dirty yield UNKNOWN.
     */
    public PasswordValidationStatus getPasswordStatus() {
        if (isPasswordValid()) {
            return PasswordValidationStatus.VALID;
        }
        if (password.isEmpty() && isPasswordInputDirty && isConfirmPasswordInputDirty) {
            return PasswordValidationStatus.EMPTY;
        }
        if (!isPasswordOnlyContainingValidChars()) {
            return PasswordValidationStatus.INVALID_CHAR;
        }
        if (!arePasswordsMatching()) {
            return PasswordValidationStatus.MISMATCH;
        }
        return PasswordValidationStatus.UNKNOWN;
    }

    private boolean nameContainsInvalidChars() {
        return siteNameValidator.containsInvalidCharacters(name);
    }

    private boolean isNameEmpty() {
        return siteNameValidator.isEmpty(name);
    }
}
