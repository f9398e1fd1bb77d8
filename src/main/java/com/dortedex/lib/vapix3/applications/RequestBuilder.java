/*
 * Builds the query map that ApplicationsClient passes to control.cgi for its start and remove
 * calls, pairing the action with the package name.
 */
package com.dortedex.lib.vapix3.applications;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the query of applications/control.cgi.
 */
final class RequestBuilder {
    static final String ACTION_START = "start";
    static final String ACTION_REMOVE = "remove";

    private RequestBuilder() {
    }

    /**
     * action=start|remove&package=<name>.
     */
    static Map<String, String> makeControlRequest(String action, String applicationName) {
        // A HashMap keeps no order, so action and package may be written in either order; a null
        // name is stored as given.
        Map<String, String> params = new HashMap<>(2);
        params.put("action", action);
        params.put("package", applicationName);
        return params;
    }
}
