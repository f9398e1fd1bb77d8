package com.dortedex.lib.vapix3.pwdgrp;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Client for pwdgrp.cgi, used to list groups with their users and to add or update accounts.
 */
public class PwdGrpClient {
    private CgiClient cgiClient;

    public PwdGrpClient() {
        this(new CgiClient());
    }

    /**
     * Public so callers can supply their own CgiClient.
     */
    public PwdGrpClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * Gets a map of groups with users.
     * <p/>
     * The key of the map is the group items, and value of each group item the are the
     * users in the group.
     *
     * @return A map with groups and users.
     */
    public Task<Map<String, Set<String>>> getGroupsAndUsersAsync(VapixDevice device, CancellationToken ct) {
        // action=get is the only parameter sent for the group listing.
        return cgiClient.postAsync(device, "axis-cgi/pwdgrp.cgi", Collections.singletonMap("action", "get"), ct)
                .onSuccess(new Continuation<String, Map<String, Set<String>>>() {
                    @Override
                    public Map<String, Set<String>> then(Task<String> task) {
                        String cgiResponse = task.getResult();
                        // Groups with no users map to an empty set. The map itself is empty when
                        // no line matched.
                        return ResponseParser.parseGetGroupsResponse(cgiResponse);
                    }
                });
    }

    /**
     * Adds a user to the device.
     * <p/>
     * When server returns "Error.." it throws an exception
     *
     * @param user the user to add
     * @throws InvalidRequestVapixException thrown if an invalid request is detected
     */
    public Task<Void> addUserAsync(VapixDevice device, CancellationToken ct, final VapixUser user) {
        // A request that completes can still carry an error text in its body. The check below
        // turns that into an InvalidRequestVapixException that faults the task.
        return cgiClient.postAsync(device, "axis-cgi/pwdgrp.cgi",
                RequestBuilder.makeAddUserCgiParameters(user), ct)
                .onSuccess(new Continuation<String, Void>() {
                    @Override
                    public Void then(Task<String> task) throws InvalidRequestVapixException {
                        String cgiResponse = task.getResult();
                        ResponseParser.validateAddUserAccountResponse(cgiResponse);
                        return null;
                    }
                });
    }

    /**
     * Updates a user in the device.
     * <p/>
     * When server returns "Error.." it throws an exception
     *
     * @param user the user to update
     * @throws InvalidRequestVapixException thrown if an invalid request is detected
     */
    public Task<Void> updateUserAsync(VapixDevice device, CancellationToken ct, final VapixUser user) {
        return cgiClient.postAsync(device, "axis-cgi/pwdgrp.cgi",
                RequestBuilder.makeUpdateUserCgiParameters(user), ct)
                .onSuccess(new Continuation<String, Void>() {
                    @Override
                    public Void then(Task<String> task) throws InvalidRequestVapixException {
                        String cgiResponse = task.getResult();
                        // Same check as for adding; only the message prefix differs.
                        ResponseParser.validateUpdateUserAccountResponse(cgiResponse);
                        return null;
                    }
                });
    }
}
