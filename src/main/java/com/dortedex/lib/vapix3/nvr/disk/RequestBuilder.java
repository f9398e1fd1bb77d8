/*
 * Builds the query parameter maps sent with the disk CGI requests.
 */
package com.dortedex.lib.vapix3.nvr.disk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class RequestBuilder {

    private RequestBuilder() {
    }

    /**
     * Returns an immutable one-entry map: schemaversion=1.
     */
    static Map<String, String> makeListDisksRequest() {
        return Collections.singletonMap(
                NvrDiskApi.PARAM_SCHEMA_VERSION,
                NvrDiskApi.PARAM_VALUE_SCHEMA_VERSION_1
        );
    }

    /**
     * For diskId "3" this yields {schemaversion=1, id=3} in a new, mutable HashMap.
     */
    static Map<String, String> getDiskInformationRequest(String diskId) {
        final Map<String, String> params = new HashMap<>();
        params.put(NvrDiskApi.PARAM_SCHEMA_VERSION, NvrDiskApi.PARAM_VALUE_SCHEMA_VERSION_1);
        params.put(NvrDiskApi.PARAM_DISK_ID, diskId);
        return params;
    }
}
