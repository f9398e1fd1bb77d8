/*
 * Makes sure a device has the ACCAdmin account with the given password and, when allowed, gives
 * root the same password. installUsersAsync reads the device's groups and collects the members of
 * admin, operator and viewer, narrowed to digusers when that group exists. It then either creates
 * or updates ACCAdmin. shouldUpdateRootUserAsync decides whether root changes too, by checking the
 * connection password or by probing logins through CredentialsVerifier. Updates run one after
 * another, and any failure is wrapped in a UserInstallationException.
 */
package com.dortedex.acc.setup.installation.user;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.CredentialsVerifier;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.pwdgrp.PwdGrpClient;
import com.dortedex.lib.vapix3.pwdgrp.VapixUser;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserInstallation {

    private static final String USER_ROOT = "root";

    private static final String COMMENT_ROOT = "";
    private static final String DEFAULT_PASSWORD_ROOT = "pass";
    private static final String PRIMARY_GROUP_ROOT = "users";
    private static final Set<String> SECONDARY_GROUPS_ROOT =
            new HashSet<>(Arrays.asList("users", "viewer", "operator", "admin", "ptz"));
    private static String USER_ACC_ADMIN = "ACCAdmin";
    private static final String COMMENT_ACC_ADMIN = "The admin user for the video management app";
    private static final String PRIMARY_GROUP_ACC_ADMIN = "users";
    /**
     * These groups and the comment are sent whenever ACCAdmin is created or updated.
     */
    private static final Set<String> SECONDARY_GROUPS_ACC_ADMIN =
            new HashSet<>(Arrays.asList("users", "viewer", "operator", "admin", "ptz"));
    public static final String GROUP_USERS = "users";
    public static final String GROUP_VIEWER = "viewer";
    private static final String GROUP_OPERATOR = "operator";
    private static final String GROUP_DIGUSERS = "digusers";
    /**
     * Members of these groups count as existing users when looking for ACCAdmin.
     */
    private static final String[] GROUPS_CAMERA_ACCESS = new String[]{
            "admin", GROUP_OPERATOR, GROUP_VIEWER
    };
    private static final String GROUP_ADMIN = "admin";
    private static final String GROUP_PTZ = "ptz";

    private final PwdGrpClient pwdGrpClient;
    private final CredentialsVerifier credentialsVerifier;

    public UserInstallation() {
        this(new PwdGrpClient(), new CredentialsVerifier());
    }

    public UserInstallation(PwdGrpClient pwdGrpClient,
                            CredentialsVerifier credentialsVerifier) {
        this.pwdGrpClient = pwdGrpClient;
        this.credentialsVerifier = credentialsVerifier;
    }

    /**
     * An instruction username other than root or ACCAdmin throws IllegalArgumentException directly
     * from this call, before any task is created, so callers see it as an exception rather than as
     * a faulted task.
     */
    public Task<Void> installUsersAsync(DeviceInstallationInstruction deviceInstallationInstruction,
                                               final DeviceInstallationData deviceInstallationData,
                                               String password,
                                               CancellationToken ct) {
        final VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();
        final CancellationToken finalCt = ct;
        final String finalPassword = password;

        if (!USER_ROOT.equals(deviceInstallationInstruction.getUsername()) &&
                !USER_ACC_ADMIN.equals(deviceInstallationInstruction.getUsername())) {
            throw new IllegalArgumentException("Invalid user name: " + deviceInstallationInstruction.getUsername());
        }

        // The group listing becomes the set of relevant users, which decides between creating and
        // updating ACCAdmin; the final continueWith receives failures from either stage.
        return pwdGrpClient.getGroupsAndUsersAsync(vapixDevice, ct)
                .onSuccess(new Continuation<Map<String, Set<String>>, Set<String>>() {
                    @Override
                    public Set<String> then(Task<Map<String, Set<String>>> task) {
                        return parseUsersFromUserGroups(task.getResult());
                    }
                })
                .onSuccessTask(new Continuation<Set<String>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Set<String>> task) {
                        Set<String> existingUsers = task.getResult();
                        return createOrUpdateAdminAndRootAsync(vapixDevice, existingUsers, finalPassword, finalCt);
                    }
                })
                .continueWith(new TranslateErrorContinuation<UserInstallationException>(UserInstallationException.class) {
                    @Override
                    protected UserInstallationException createException(Exception rootCause) {
                        return new UserInstallationException("Failed to create or update user accounts", rootCause);
                    }
                });
    }

    /**
     * Unions the members of admin, operator and viewer, skipping groups that are absent, then
     * keeps only those also in digusers if that group is listed. Example: admin {root, ACCAdmin},
     * viewer {guest}, digusers {root, ACCAdmin} gives {root, ACCAdmin}; with no digusers entry,
     * guest would also be kept.
     */
    private Set<String> parseUsersFromUserGroups(Map<String, Set<String>> groupsAndUsers) {
        Set<String> relevantUsers = new HashSet<>();
        for (String cameraGroup : GROUPS_CAMERA_ACCESS) {
            if (groupsAndUsers.containsKey(cameraGroup)) {
                relevantUsers.addAll(groupsAndUsers.get(cameraGroup));
            }
        }

        if (groupsAndUsers.containsKey(GROUP_DIGUSERS)) {
            relevantUsers.retainAll(groupsAndUsers.get(GROUP_DIGUSERS));
        }
        return relevantUsers;
    }

    /**
     * If ACCAdmin is absent it is created first, and root is then updated only when the connection
     * uses the default root password; if ACCAdmin is present, updateAdminAndRootAsync handles both
     * accounts.
     */
    private Task<Void> createOrUpdateAdminAndRootAsync(final VapixDevice vapixDevice,
                                                       final Set<String> existingUsers,
                                                       final String password,
                                                       final CancellationToken ct) {
        if (accAdminUserExists(existingUsers)) {
            AxisLog.d("ACC admin user " + USER_ACC_ADMIN +" exists on " + vapixDevice);
            return updateAdminAndRootAsync(vapixDevice, password, ct);
        } else {
            return createAdminUserAsync(vapixDevice, password, ct)
                    .onSuccessTask(new Continuation<Void, Task<Boolean>>() {
                        @Override
                        public Task<Boolean> then(Task<Void> task) {
                            // Passing false makes shouldUpdateRootUserAsync compare the connection
                            // password instead of probing credentials.
                            return shouldUpdateRootUserAsync(vapixDevice, ct, false);
                        }
                    })
                    .onSuccessTask(new Continuation<Boolean, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Boolean> task) {
                            boolean shouldUpdateRootUser = task.getResult();
                            if (shouldUpdateRootUser) {
                                return updateUserAsync(vapixDevice, getRootUser(password), ct);
                            }
                            return Task.forResult(null);
                        }
                    });
        }
    }

    /**
     * ACCAdmin is always in the update list; root is added before or after it depending on which
     * account the connection uses.
     */
    private Task<Void> updateAdminAndRootAsync(final VapixDevice vapixDevice, String password, CancellationToken ct) {
        final String finalPassword = password;
        final CancellationToken finalCt = ct;

        return shouldUpdateRootUserAsync(vapixDevice, ct, true)
                .onSuccessTask(new Continuation<Boolean, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Boolean> task) {
                        boolean shouldUpdateRootUser = task.getResult();
                        List<VapixUser> usersToUpdate = new ArrayList<>();
                        usersToUpdate.add(getAdminUser(finalPassword));
                        if (shouldUpdateRootUser) {
                            boolean updateAdminUserFirst = isUsingRootUser(vapixDevice);
                            // Index 1 puts root after ACCAdmin when connected as root; index 0
                            // puts root first otherwise, so when connected as root or ACCAdmin,
                            // that account is changed after the other one.
                            usersToUpdate.add(updateAdminUserFirst ? 1 : 0, getRootUser(finalPassword));
                        }
                        return updateUsersAsync(vapixDevice, usersToUpdate, finalCt);
                    }
                });
    }

    private boolean isUsingRootUser(VapixDevice vapixDevice) {
        return USER_ROOT.equals(vapixDevice.getCredentials().getUserName());
    }

    private boolean isUsingAdminUser(VapixDevice vapixDevice) {
        return USER_ACC_ADMIN.equals(vapixDevice.getCredentials().getUserName());
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    private Task<Boolean> shouldUpdateRootUserAsync(final VapixDevice vapixDevice, final CancellationToken ct, boolean accAdminExists) {
        if (!accAdminExists) {
            // No ACC admin user, we must be using 'root'
            return Task.forResult(DEFAULT_PASSWORD_ROOT.equals(new String(vapixDevice.getCredentials().getPassword())));
        }
        // Connected as ACCAdmin, the probe tries root with the current password; connected as
        // anything else, it tries ACCAdmin with it.
        String notUsedUserName = isUsingAdminUser(vapixDevice) ? USER_ROOT : USER_ACC_ADMIN;
        PasswordAuthentication[] credentials = {
                new PasswordAuthentication(USER_ROOT, DEFAULT_PASSWORD_ROOT.toCharArray()),
                new PasswordAuthentication(notUsedUserName, vapixDevice.getCredentials().getPassword()),
        };
        InetSocketAddress address = new InetSocketAddress(vapixDevice.getAddress(), vapixDevice.getPort());
        // continueWith also runs when verification fails, and only a non-null credential yields
        // true, so a failed or unmatched verification leaves root unchanged.
        return credentialsVerifier.verifyCredentialsAsync(Arrays.asList(credentials), address, ct, vapixDevice.getSerialNumber())
                .continueWith(new Continuation<PasswordAuthentication, Boolean>() {
                    @Override
                    public Boolean then(Task<PasswordAuthentication> task) {
                        return task.getResult() != null;
                    }
                });
    }

    private Task<Void> createAdminUserAsync(VapixDevice vapixDevice, String password, CancellationToken ct) {
        return createUserAsync(vapixDevice, getAdminUser(password), ct);
    }

    private Task<Void> createUserAsync(VapixDevice vapixDevice, VapixUser vapixUser, CancellationToken ct) {
        AxisLog.i("Creating user " + vapixUser + " on " + vapixDevice);
        return pwdGrpClient.addUserAsync(vapixDevice, ct, vapixUser);
    }

    /**
     * Chains the updates one at a time in list order, starting from a completed task;
     * onSuccessTask stops at the first failure, so later users are not touched, and an empty list
     * returns the completed task.
     */
    private Task<Void> updateUsersAsync(final VapixDevice vapixDevice, List<VapixUser> usersToUpdate, final CancellationToken ct) {
        final VapixDevice finalDevice = vapixDevice;
        final CancellationToken finalCt = ct;

        Task<Void> task = Task.forResult(null);
        for (final VapixUser user : usersToUpdate) {
            task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) throws Exception {
                    return updateUserAsync(finalDevice, user, finalCt);
                }
            });
        }
        return task;
    }

    private Task<Void> updateUserAsync(VapixDevice vapixDevice, VapixUser user, CancellationToken ct) {
        AxisLog.i("Updating user " + user + " on " + vapixDevice);
        return pwdGrpClient.updateUserAsync(vapixDevice, ct, user);
    }

    private VapixUser getAdminUser(String password) {
        return new VapixUser(USER_ACC_ADMIN, password, PRIMARY_GROUP_ACC_ADMIN, SECONDARY_GROUPS_ACC_ADMIN, COMMENT_ACC_ADMIN);
    }

    /**
     * Only the name and password are given; groups and comment are passed as null to
     * updateUserAsync.
     */
    private VapixUser getRootUser(String password) {
        return new VapixUser(USER_ROOT, password, null, null, null);
    }

    /**
     * Only the filtered set from parseUsersFromUserGroups is checked, so an ACCAdmin outside the
     * camera groups, or outside digusers when that group exists, is treated as missing and
     * creation is attempted.
     */
    private boolean accAdminUserExists(Set<String> relevantUsernames) {
        return relevantUsernames.contains(USER_ACC_ADMIN);
    }
}
