/*
 * Builds the query parameter maps for the network share add, list and update CGI requests. Each
 * call returns a new map that starts with schemaversion 1. The add and update builders then put
 * the MAC and only those optional values that were supplied.
 */
package com.dortedex.lib.vapix3.nvr.device.share;

import java.util.HashMap;
import java.util.Map;

class RequestBuilder {
    private RequestBuilder() {
    }

    static Map<String, String> makeAddNetworkShareRequest(String macAddress,
                                                          String networkShareUsername,
                                                          String networkSharePassword,
                                                          String networkShareDescription,
                                                          int quota) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("schemaversion", "1");
        requestParams.put("mac", macAddress);
        // A null username, password or description leaves the key out of the map rather than
        // sending an empty value.
        if (networkShareUsername != null) requestParams.put("username", networkShareUsername);
        if (networkSharePassword != null) requestParams.put("password", networkSharePassword);
        if (networkShareDescription != null)  requestParams.put("description", networkShareDescription);
        // Quota is sent on every add, including zero or negative values, unlike in the update
        // builder.
        requestParams.put("quota", String.valueOf(quota));
        return requestParams;
    }

    static Map<String, String> makeAddNetworkShareRequest(String macAddress,
                                                          String description,
                                                          int quota) {
        // Passes null credentials, so the resulting map has no username or password keys.
        return makeAddNetworkShareRequest(macAddress, null, null,
                                          description, quota);
    }

    /**
     * Listing takes no filters, so the map holds only the schema version.
     */
    static Map<String, String> makeListNetworkSharesRequest() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("schemaversion", "1");
        return requestParams;
    }

    static Map<String, String> makeUpdateNetworkShareRequest(String macAddress,
                                                             String networkShareUsername,
                                                             String networkSharePassword,
                                                             String networkShareDescription,
                                                             int networkShareQuota) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("schemaversion", "1");
        requestParams.put("mac", macAddress);
        if (networkShareUsername != null) requestParams.put("username", networkShareUsername);
        if (networkSharePassword != null) requestParams.put("password", networkSharePassword);
        if (networkShareDescription != null)  requestParams.put("description", networkShareDescription);
        // Only a positive quota is sent: 0 or -1 leave the key out, while 500 is sent as "500".
        if (networkShareQuota > 0) requestParams.put("quota", String.valueOf(networkShareQuota));
        return requestParams;
    }
}
