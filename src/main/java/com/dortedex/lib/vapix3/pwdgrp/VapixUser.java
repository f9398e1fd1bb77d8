/*
 * Holds an account for pwdgrp requests and is immutable once built. The constructor checks the
 * name and password against fixed patterns and throws IllegalArgumentException before any field is
 * set. The primary group and comment may be null. Secondary groups are copied into a set that
 * cannot be modified and is never null. equals and hashCode use all five fields, and toString
 * leaves out the password.
 */
package com.dortedex.lib.vapix3.pwdgrp;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class VapixUser {
    /**
     * Allows 1 to 14 ASCII letters or digits, so "cam1" passes and "cam_1" fails. A null name
     * makes Pattern.matcher throw NullPointerException.
     */
    private final static Pattern PATTERN_VALID_ACCOUNT_NAME = Pattern.compile("^[a-zA-Z0-9]{1,14}+$");
    /**
     * Allows printable ASCII from space to '~', 1 to 64 characters long. The error message leaves
     * out the rejected password.
     */
    private final static Pattern PATTERN_VALID_PASSWORD = Pattern.compile("^[ -~]{1,64}+$");

    private final String name;
    private final String password;
    private final String primaryGroup;
    private final Set<String> secondaryGroups;
    private final String comment;

    public VapixUser(String name, String password, String primaryGroup, Collection<String> secondaryGroups,
            String comment) {

        if (!PATTERN_VALID_ACCOUNT_NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("name " + name);
        }

        if (!PATTERN_VALID_PASSWORD.matcher(password).matches()) {
            throw new IllegalArgumentException("password");
        }

        this.name = name;
        this.password = password;
        this.primaryGroup = primaryGroup;

        // A null collection becomes an empty set, so createSecondaryGroupsParam never gets null.
        // Copying means later changes to the caller's collection do not reach this object.
        // Duplicates collapse.
        if (secondaryGroups != null) {
            this.secondaryGroups = Collections.unmodifiableSet(new HashSet<>(secondaryGroups));
        } else {
            this.secondaryGroups = Collections.unmodifiableSet(new HashSet<String>());
        }

        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getPrimaryGroup() {
        return primaryGroup;
    }

    public Set<String> getSecondaryGroups() {
        return secondaryGroups;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixUser vapixUser = (VapixUser) o;

        if (!name.equals(vapixUser.name)) return false;
        if (!password.equals(vapixUser.password)) return false;

        // The two one-sided checks together treat null against non-null as unequal and null
        // against null as equal. For example, null against "admin" fails the second check.
        if (primaryGroup != null && !primaryGroup.equals(vapixUser.primaryGroup))
            return false;
        if (vapixUser.primaryGroup != null && !vapixUser.primaryGroup.equals(primaryGroup))
            return false;

        // The constructor never leaves secondaryGroups null, so these checks compare set contents.
        if (secondaryGroups != null && !secondaryGroups.equals(vapixUser.secondaryGroups))
            return false;
        if (vapixUser.secondaryGroups != null && !vapixUser.secondaryGroups.equals(secondaryGroups))
            return false;

        if (comment != null && !comment.equals(vapixUser.comment))
            return false;
        if (vapixUser.comment != null && !vapixUser.comment.equals(comment))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + (primaryGroup != null ? primaryGroup.hashCode() : 0);
        // No null guard is needed here because the constructor always sets secondaryGroups.
        result = 31 * result + secondaryGroups.hashCode();
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The password is left out so that logging a user does not reveal it.
        return "VapixUser{" +
                "name='" + name + '\'' +
                ", primaryGroup='" + primaryGroup + '\'' +
                ", secondaryGroups=" + secondaryGroups +
                ", comment='" + comment + '\'' +
                '}';
    }
}
