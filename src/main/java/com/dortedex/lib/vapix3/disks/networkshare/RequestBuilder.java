/*
 * Builds the query parameter maps for the network share operations, using a fresh HashMap on each
 * call and no shared state. Every map carries schemaversion=1, and the remaining keys depend on
 * the operation.
 */
package com.dortedex.lib.vapix3.disks.networkshare;

import java.util.HashMap;
import java.util.Map;

final class RequestBuilder {
    static final String PARAM_NETWORK_SHARE_ID = "shareid";
    static final String PARAM_NICE_NAME = "nicename";
    static final String PARAM_NETWORK_SHARE_AUTOMATIC_MOUNT = "automaticmount";
    public static final String PARAM_SCHEMA_VERSION = "schemaversion";
    public static final String PARAM_VALUE_SCHEMA_VERSION_1 = "1";
    static final String PARAM_VALUE_NETWORK_SHARE_LIST_ALL = "all";
    static final String PARAM_ADDRESS = "address";
    static final String PARAM_USERNAME = "user";
    static final String PARAM_PASSWORD = "pass";
    static final String PARAM_NETWORK_SHARE_NAME = "share";
    private static final String PARAM_PORT = "port";

    /**
     * Each argument is put unconditionally, and HashMap accepts null values, so a null argument
     * stays in the map as a key with a null value.
     */
    static Map<String, String> makeAddNetworkShareRequest(String niceName, String address, String shareName, String user, String password) {
        Map<String, String> params = new HashMap<>(6);
        params.put(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
        params.put(PARAM_NICE_NAME, niceName);
        params.put(PARAM_ADDRESS, address);
        params.put(PARAM_NETWORK_SHARE_NAME, shareName);
        params.put(PARAM_USERNAME, user);
        params.put(PARAM_PASSWORD, password);
        return params;
    }

    /**
     * Only shareid is mandatory, and each new value left null is omitted. For example, a call with
     * only newUser set yields schemaversion, shareid, user and port.
     */
    static Map<String, String> makeModifyAddNetworkShareRequest(String currentShareId, String newNicename, String newAddress, String newShareName, String newUser, String newPassword) {
        Map<String, String> params = new HashMap<>(6);
        params.put(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
        params.put(PARAM_NETWORK_SHARE_ID, currentShareId);
        if (newNicename != null) {
            params.put(PARAM_NICE_NAME, newNicename);
        }
        if (newAddress != null) {
            params.put(PARAM_ADDRESS, newAddress);
        }
        if (newShareName != null) {
            params.put(PARAM_NETWORK_SHARE_NAME, newShareName);
        }
        if (newUser != null) {
            params.put(PARAM_USERNAME, newUser);
        }
        if (newPassword != null) {
            params.put(PARAM_PASSWORD, newPassword);
        }
        // The port is always sent as 0 when modifying a share.
        params.put(PARAM_PORT, "0");
        return params;
    }

    /**
     * The automatic flag becomes the literal value yes or no for the automaticmount parameter.
     */
    static Map<String, String> makeBindNetworkShareRequest(String networkShareId, boolean automatic) {
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
        params.put(PARAM_NETWORK_SHARE_ID, networkShareId);
        params.put(PARAM_NETWORK_SHARE_AUTOMATIC_MOUNT, automatic ? "yes" : "no");
        return params;
    }

    /**
     * The diskId argument is sent under the shareid parameter key.
     */
    static Map<String, String> makeUnbindNetworkShareRequest(String diskId) {
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
        params.put(PARAM_NETWORK_SHARE_ID, diskId);
        return params;
    }

    /**
     * Asks for every share by passing the value all in place of a real share id.
     */
    static Map<String, String> makeListNetworkShareRequest() {
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
        params.put(PARAM_NETWORK_SHARE_ID, PARAM_VALUE_NETWORK_SHARE_LIST_ALL);
        return params;
    }

    /**
     * The constructor is private because the class offers only static factory methods.
     */
    private RequestBuilder() {
    }
}
