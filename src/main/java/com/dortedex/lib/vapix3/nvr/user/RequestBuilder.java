/*
 * Builds the CGI query parameters for NVR user create and update requests; both produce the same
 * three entries, schema version 1 plus the given username and password, in a fresh mutable map.
 */
package com.dortedex.lib.vapix3.nvr.user;

import java.util.HashMap;
import java.util.Map;

final class RequestBuilder {

    final static String PARAM_SCHEMA_VERSION = "schemaversion";
    final static String PARAM_USERNAME = "username";
    final static String PARAM_PASSWORD = "password";

    final static String PARAM_VALUE_SCHEMA_VERSION_1 = "1";

    /**
     * Holds static helpers only, so no instances are made.
     */
    private RequestBuilder() {
    }

    static Map<String, String> makeCreateUserRequest(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
        params.put(PARAM_USERNAME, username);
        params.put(PARAM_PASSWORD, password);
        return params;
    }

    /**
     * Same content as the create request; the target CGI path, not the parameters, tells the two
     * apart.
     */
    static Map<String, String> makeUpdateUserRequest(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
        params.put(PARAM_USERNAME, username);
        params.put(PARAM_PASSWORD, password);
        return params;
    }
}
