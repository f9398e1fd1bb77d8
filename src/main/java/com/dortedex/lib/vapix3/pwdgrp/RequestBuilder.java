/*
 * Builds the pwdgrp.cgi parameter maps for adding or updating a user: an action value plus the
 * user fields filled in by addUserParameters. The primary group, secondary groups and comment are
 * left out when null or empty, so only the fields that are set are sent.
 */
package com.dortedex.lib.vapix3.pwdgrp;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class RequestBuilder {
    private RequestBuilder() {
    }

    static Map<String, String> makeAddUserCgiParameters(VapixUser user) {
        Map<String, String> cgiParameters = new HashMap<>();

        cgiParameters.put("action", "add");
        addUserParameters(cgiParameters, user);

        return cgiParameters;
    }

    static Map<String, String> makeUpdateUserCgiParameters(VapixUser user) {
        Map<String, String> cgiParameters = new HashMap<>();

        cgiParameters.put("action", "update");
        addUserParameters(cgiParameters, user);

        return cgiParameters;
    }

    private static void addUserParameters(Map<String, String> cgiParameters, VapixUser user) {
        cgiParameters.put("user", user.getName());
        cgiParameters.put("pwd", user.getPassword());
        if (user.getPrimaryGroup() != null) {
            cgiParameters.put("grp", user.getPrimaryGroup());
        }

        String secondaryGroupsParam = createSecondaryGroupsParam(user.getSecondaryGroups());
        if (!secondaryGroupsParam.isEmpty()) {
            cgiParameters.put("sgrp", secondaryGroupsParam);
        }

        if (user.getComment() != null) {
            cgiParameters.put("comment", user.getComment());
        }
    }

    private static String createSecondaryGroupsParam(Set<String> secondaryGroups) {
        // For example, {"admin","operator"} gives "admin:operator", in set iteration order. An
        // empty set gives "", which leaves sgrp out.
        return TextUtils.join(":", secondaryGroups);
    }
}
