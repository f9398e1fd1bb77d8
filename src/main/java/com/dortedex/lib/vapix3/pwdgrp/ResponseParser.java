/*
 * Reads pwdgrp.cgi replies. parseGetGroupsResponse turns each name="users" line into a group entry
 * whose value is a user set that cannot be modified. The two validate methods look for an error
 * marker anywhere in the reply and throw InvalidRequestVapixException with the marker's text if
 * they find one. Otherwise they return normally.
 */
package com.dortedex.lib.vapix3.pwdgrp;

import android.text.TextUtils;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ResponseParser {
    /**
     * MULTILINE makes ^ and $ work per line. For example, admin="root,joe" gives group "admin" and
     * users "root,joe". Lines without a quoted value are skipped.
     */
    private static final Pattern GET_GROUPS_RESPONSE_PATTERN =
            Pattern.compile("^(.*)=\"(.*)\"$", Pattern.MULTILINE);
    /**
     * There are two alternatives. A line starting with Error puts the rest of the line in group 1.
     * An HTML body whose text starts with Error: puts the text up to the next tag in group 2.
     * CASE_INSENSITIVE also accepts "error".
     */
    private static final Pattern ADD_OR_UPDATE_USER_ACCOUNT_ERROR_PATTERN =
            Pattern.compile("^Error(.*)$|<body[^>]*>Error:([^<]*)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

    private ResponseParser() {
    }

    static Map<String, Set<String>> parseGetGroupsResponse(String response) {
        Map<String, Set<String>> groups = new HashMap<>();
        Matcher matcher = GET_GROUPS_RESPONSE_PATTERN.matcher(response);

        while (matcher.find()) {
            String groupName = matcher.group(1);
            String[] usersArray = matcher.group(2).split(",");
            // "".split(",") returns one empty element, so an empty quoted list maps to an empty
            // set rather than to {""}.
            if (usersArray.length == 1 && TextUtils.isEmpty(usersArray[0])) {
                groups.put(groupName, Collections.<String>emptySet());
            } else {
                groups.put(groupName, arrayToImmutableSet(usersArray));
            }
        }
        return groups;
    }

    static void validateAddUserAccountResponse(String response) throws InvalidRequestVapixException {
        Matcher matcher = ADD_OR_UPDATE_USER_ACCOUNT_ERROR_PATTERN.matcher(response);
        if (matcher.find()) {
            String msg = "Unknown error";
            // Group 1 is null only when the HTML alternative matched. For example, the line
            // "Error: exists" gives group 1 ": exists", so the message is "Failed to add user: :
            // exists".
            if (matcher.group(1) == null) {
                if (matcher.group(2) != null) {
                    msg = matcher.group(2);
                }
            } else {
                msg = matcher.group(1);
            }

            throw new InvalidRequestVapixException("Failed to add user: " + msg);
        }
    }

    static void validateUpdateUserAccountResponse(String response) throws InvalidRequestVapixException {
        Matcher matcher = ADD_OR_UPDATE_USER_ACCOUNT_ERROR_PATTERN.matcher(response);
        if (matcher.find()) {
            String msg = "Unknown error";
            // Uses the same message selection as validateAddUserAccountResponse, with a different
            // prefix.
            if (matcher.group(1) == null) {
                if (matcher.group(2) != null) {
                    msg = matcher.group(2);
                }
            } else {
                msg = matcher.group(1);
            }

            throw new InvalidRequestVapixException("Failed to update user: " + msg);
        }
    }

    /**
     * Length 0 occurs when the list holds only commas, because ",".split(",") is empty. Duplicate
     * user names collapse into one entry.
     */
    private static Set<String> arrayToImmutableSet(String[] array) {
        Set<String> users;

        if (array.length == 0) {
            users = Collections.emptySet();
        } else if (array.length == 1) {
            users = Collections.singleton(array[0]);
        } else {
            users = new HashSet<>(array.length);
            Collections.addAll(users, array);
            users = Collections.unmodifiableSet(users);
        }

        return users;
    }
}
