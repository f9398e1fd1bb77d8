/*
 * Builds the query parameters for the create.cgi device request: a new map on each call with the
 * fixed schema version, the MAC address and the description.
 */
package com.dortedex.lib.vapix3.nvr.device;

import java.util.HashMap;
import java.util.Map;

class RequestBuilder {
    private RequestBuilder() {
    }

    static Map<String, String> makeCreateDeviceRequest(String macAddress,
                                                       String description) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("schemaversion", "1");
        requestParams.put("mac", macAddress);
        requestParams.put("description", description);
        return requestParams;
    }
}
