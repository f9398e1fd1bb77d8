package com.dortedex.lib.remoteaccess.accws.data;

/**
 * The unil user that AccWS created for a device (u3a add user): its id and user name.
 */
public class UnilUser {

    private final int userId;
    private final String username;

    public UnilUser(int userId, String username) {
        this.userId = userId;
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
