/*
 * Adds a user account with fixed credentials to a device reachable at a given address and port.
 * unlockDevice builds a VapixDevice with no further settings and a VapixUser with primary group
 * root plus four secondary groups. It hands both to PwdGrpClient.addUserAsync and returns that
 * task.
 */
package com.dortedex.acc.setup.wizard;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.pwdgrp.PwdGrpClient;
import com.dortedex.lib.vapix3.pwdgrp.VapixUser;

import java.util.ArrayList;
import java.util.Collection;

public class UnlockDeviceManager {
    private static final String PRIMARY_GROUP = "root";
    private static final String SECONDARY_GROUP_ADMIN = "admin";
    private static final String SECONDARY_GROUP_OPERATOR = "operator";
    private static final String SECONDARY_GROUP_VIEWER = "viewer";
    private static final String SECONDARY_GROUP_PTZ = "ptz";
    /**
     * Filled once by the static block below with admin, operator, viewer and ptz, in that order.
     */
    private static Collection<String> SECONDARY_GROUPS = new ArrayList<>();

    private static final String USERNAME = "root";
    private static final String PASSWORD = "pass";

    static {
        UnlockDeviceManager.SECONDARY_GROUPS.add(UnlockDeviceManager.SECONDARY_GROUP_ADMIN);
        UnlockDeviceManager.SECONDARY_GROUPS.add(UnlockDeviceManager.SECONDARY_GROUP_OPERATOR);
        UnlockDeviceManager.SECONDARY_GROUPS.add(UnlockDeviceManager.SECONDARY_GROUP_VIEWER);
        UnlockDeviceManager.SECONDARY_GROUPS.add(UnlockDeviceManager.SECONDARY_GROUP_PTZ);
    }

    public static Task<Void> unlockDevice(String ipAddress, int port, final CancellationToken ct) {
        PwdGrpClient pwdGrpClient = new PwdGrpClient();
        VapixDevice vapixDevice = createVapixDevice(ipAddress, port);
        VapixUser user = createUnlockDeviceUser();

        // The caller's token is passed straight to the client, and the task is returned without
        // waiting on it.
        return pwdGrpClient.addUserAsync(vapixDevice, ct, user);
    }

    private static VapixUser createUnlockDeviceUser() {
        return new VapixUser(USERNAME, PASSWORD, PRIMARY_GROUP, SECONDARY_GROUPS, null);
    }

    private static VapixDevice createVapixDevice(String ipAddress, int port) {
        // Only address and port are set; the three remaining arguments are null.
        return new VapixDevice(ipAddress, port, null, null, null);
    }
}
