/*
 * Converts between UserRole values and the account name strings that CameraLoginManager sends as
 * the user name when it logs in to a camera.
 */
package com.dortedex.acc.helpers;

import com.dortedex.acc.enums.UserRole;

public class UserRoleHelper {
    private static final String ACC_ADMIN = "ACCAdmin";
    private static final String ACC_OPERATOR = "ACCOperator";
    private static final String ACC_VIEWER = "ACCViewer";
    private static final String UNKNOWN = "unknown";

    /**
     * Compares the input against the output of toString, so both directions use one set of
     * strings. A null input or any unmatched string, including one that differs only in case,
     * gives UNKNOWN.
     */
    public static UserRole fromString(String userRole) {
        if (toString(UserRole.ADMIN).equals(userRole)) {
            return UserRole.ADMIN;
        } else if (toString(UserRole.OPERATOR).equals(userRole)) {
            return UserRole.OPERATOR;
        } else if (toString(UserRole.VIEWER).equals(userRole)) {
            return UserRole.VIEWER;
        } else {
            return UserRole.UNKNOWN;
        }
    }

    /**
     * Switching on a null role throws NullPointerException. UNKNOWN falls to the default branch.
     */
    public static String toString(UserRole userRole) {
        switch (userRole) {
            case ADMIN: return ACC_ADMIN;
            case OPERATOR: return ACC_OPERATOR;
            case VIEWER: return ACC_VIEWER;
            default: return UNKNOWN;
        }
    }
}
