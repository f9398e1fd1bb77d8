package com.dortedex.acc.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum describing the role of the user logged in to a camera.
 * 
 */
public enum UserRole {
	UNKNOWN(0),
	VIEWER(1),
	OPERATOR(2),
	ADMIN(3);
	
	private static Map map = new HashMap<>();
    private final int value;

    UserRole(int value){
        this.value = value;
    }

    static {
        // Runs after every constant exists, so each value is already assigned.
        for (UserRole userRole : UserRole.values()) {
            map.put(userRole.value, userRole);
        }
    }

    /**
     * An unknown stored code yields null rather than UNKNOWN.
     */
    public static UserRole valueOf(int userRole) {
        return (UserRole) map.get(userRole);
    }

    public int getValue() {
        return value;
    }
}
